package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evtanix.net.CommunicationService;

/**
 * AndroidAppFrame's binding to the CommunicationService: once bound, the service is kept by the
 * frame and the hub and is given the environment's activity.
 */
public class CommunicationServiceConnection implements ServiceConnection {
	private AndroidAppFrame frame;

	public CommunicationServiceConnection(AndroidAppFrame frame) {
		this.frame = frame;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		CommunicationService service = ((LocalBinder) binder).getService();
		frame.service = service;
		CommunicationHub.setService(service);
		service.bindActivity(frame.getEnvironment().getActivity());
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		frame.service = null;
		CommunicationHub.setService(null);
	}
}
