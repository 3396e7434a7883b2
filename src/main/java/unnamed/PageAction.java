package unnamed;

/**
 * A page request sent through CommunicationHub.sendPacket. A disabled action asks for no reply.
 */
public class PageAction extends DataRequest {

	public PageAction(int frameId, int pageId) {
		super(frameId, pageId);
	}

	public void setEnabled(boolean enabled) {
		setNeedResponse(enabled);
	}
}
