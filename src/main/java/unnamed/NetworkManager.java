package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evtanix.net.CommunicationService;

/**
 * Connects again on request (Browser's "connect" url): the bound service is told the network is
 * there, as on a network coming back, and a connection that is not up is made again.
 */
public class NetworkManager {
	private AndroidAppFrame frame;

	public NetworkManager(AndroidAppFrame frame) {
		this.frame = frame;
	}

	public void connect() {
		CommunicationService service = frame.service;
		if (service != null) {
			service.onNetworkAvailable(getNetworkType());
		}
	}

	/**
	 * The active network as the service counts it: 1 wifi, 2 mobile, 0 other or none.
	 */
	private int getNetworkType() {
		ConnectivityManager manager = (ConnectivityManager) frame.getEnvironment().getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		int type = 0;
		if (info != null && "wifi".equalsIgnoreCase(info.getTypeName())) {
			type = 1;
		} else if (info != null && "mobile".equalsIgnoreCase(info.getTypeName())) {
			type = 2;
		}
		return type;
	}
}
