package unnamed;

/**
 * Carries a RequestData to the components of the current page whose ids it lists. Sent through
 * CommunicationHub.sendPacket it is run by the service's TaskManager, and request() hands it to
 * CommunicationHub.dispatch; it can also be dispatched directly.
 */
public class DataMessage extends DataRequest {
	/** The kind of message; every sender uses 1. */
	private int type;
	private RequestData data;

	public DataMessage(int type, RequestData data) {
		this.type = type;
		this.data = data;
	}

	public RequestData getData() {
		return data;
	}

	@Override
	public void request() {
		CommunicationHub.dispatch(this);
	}
}
