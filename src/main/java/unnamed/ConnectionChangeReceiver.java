/*
 * Watches connectivity broadcasts and relays them to the running CommunicationService. The active
 * network's type name maps to 1 for wifi, 2 for mobile and 0 otherwise. Losing all networks
 * triggers handleNetworkDisconnect only if the service has made at least one connection attempt. A
 * later connected broadcast calls onNetworkAvailable only if such a disconnect was recorded, so
 * the first connected broadcast after start does nothing.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evtanix.net.CommunicationService;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * 处理网络事件
 * 
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	/**
	 * 记录连接的断线状态，用于判段是否做重连的动作
	 */
	private boolean wasDisconnected = false;
	private String networkTypeName = "invalid"; // 当前网络名称
	private int networkType = -1; // 当前网络类型

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug("ConnectionChangeReceiver", "onReceive ConnectionChangeReceiver");
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = manager.getActiveNetworkInfo();
		// The formatted timestamp is used only in log messages.
		SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss     ");
		String date = df.format(new Date(System.currentTimeMillis()));
		if (activeInfo != null) {
			networkTypeName = activeInfo.getTypeName();
			if (networkTypeName.equalsIgnoreCase("wifi")) {
				networkType = 1;
			} else if (networkTypeName.equalsIgnoreCase("mobile")) {
				networkType = 2;
			} else {
				networkType = 0;
			}
			if (activeInfo.isConnected()) {

				CommunicationService communicationService = CommunicationService.getInstance();
				if (communicationService != null && wasDisconnected) {
					Logger.info("ConnectionChangeReceiver", "onNetworkConnected");
					communicationService.onNetworkAvailable(networkType);
					wasDisconnected = false;
					Logger.info("TAG", activeInfo.getTypeName() + " connected at " + date);
				}
			} else {
				Logger.info("TAG", "State :" + activeInfo.getDetailedState().toString());
			}

		} else {
			CommunicationService communicationService = CommunicationService.getInstance();
			if (communicationService != null && communicationService.getAttemptCount() > 0) {
				// Passes the type from the previous broadcast, or -1 if none has arrived yet.
				communicationService.handleNetworkDisconnect(networkType);
				wasDisconnected = true;
				DataCenter dataCenter = AndroidAppFrame.getInstance().getDataCenter();
				if (dataCenter != null)
					dataCenter.setConnected(false);
				Logger.info("ConnectionChangeReceiver", "Connection Disconnect at " + date);
			}
		}
	}

}
