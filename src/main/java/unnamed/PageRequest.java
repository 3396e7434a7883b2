/*
 * One recorded page request of the current frame, held in CommunicationManager.pageRequests;
 * removePageRequests matches entries by pageId, and the fields are read directly in the package.
 */
package unnamed;

/**
 * 
 * 界面请求的会话信息
 * 
 */
class PageRequest {

	public PageRequest(CommunicationManager manager, int frameId, int pageId, int instanceId,
			String requestText) {
		mgr = manager;
		this.frameId = frameId;
		this.pageId = pageId;
		this.instanceId = instanceId;
		this.requestText = requestText;
	}

	final CommunicationManager mgr;
	int frameId;
	int pageId;
	int instanceId;
	String  requestText;
}
