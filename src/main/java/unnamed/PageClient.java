/*
 * A message channel that registers itself with ClientRegistry to get its instance id, sends a page
 * request under that id when asked, and starts a ReceiveTask for each TableResponse delivered to
 * it, ignoring other frames.
 */
package unnamed;

public class PageClient implements MessageChannel, AppListener {

	public PageClient() {
	}

	private void sendPageRequest() {
		int instanceId = getInstanceId();
		if (instanceId != -1)
			CommunicationHub.sendRequest(2228, 1254, instanceId, Integer.MAX_VALUE, "", true);
	}

	/**
	 * register returns the same id on repeat calls, so after the first call this is a lookup; the
	 * result is -1 when the registry is full.
	 */
	public int getInstanceId() {
		int instanceId = -1;
		try {
			instanceId = ClientRegistry.register(this);
		} catch (CapacityException e) {
			e.printStackTrace();
		}
		return instanceId;
	}

	@Override
	public void receive(Frame response) {
		if ((response instanceof TableResponse)) {
			new ReceiveTask(this, response).start();
		}
	}

	@Override
	public void request() {
		sendPageRequest();
	}

}
