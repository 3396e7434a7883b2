package unnamed;

import com.evtanix.net.CommunicationService;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends DataRequests and turns their replies into onSuccess(text) for an info reply or
 * onError(page id) for any other reply.
 */
public class TaskManager implements ResultCallback {
	private CommunicationService service;
	private CommunicationManager manager;
	private List listeners = new ArrayList();

	public TaskManager(CommunicationService service) {
		this.service = service;
	}

	public void start(CommunicationManager manager) {
		this.manager = manager;
	}

	public void submit(DataRequest request) {
		request.setListener(this);
		request.request();
	}

	public void addListener(RequestListener listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	@Override
	public void onResult(Frame frame, BaseReceiver receiver) {
		DataRequest request = (DataRequest) receiver;
		if (frame instanceof InfoRecord)
			request.onSuccess(((InfoRecord) frame).getText());
		else
			request.onError(frame.getPageId());
		for (int i = 0; i < listeners.size(); i++)
			((RequestListener) listeners.get(i)).onReply(request, frame);
	}

	/**
	 * The live session, null while there is none.
	 */
	public Connection getSession() {
		String address = manager != null ? manager.getSessionAddress() : null;
		return address != null ? new Connection(address, manager.getSessionPort()) : null;
	}

	/**
	 * A key=value line on the live session's state.
	 */
	public String getToken() {
		return "connected=" + (manager != null && manager.isConnectToServer());
	}
}
