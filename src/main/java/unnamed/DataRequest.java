package unnamed;

/**
 * A request for a page of a frame. It registers for its reply like any BaseReceiver; the
 * TaskManager sends it and turns the reply into onSuccess or onError.
 */
public class DataRequest extends BaseReceiver implements Packet {
    protected int frameId;
    protected int pageId;
    private boolean needResponse;

    public DataRequest() {
    }

    public DataRequest(int frameId, int pageId) {
        this.frameId = frameId;
        this.pageId = pageId;
    }

    public int getFrameId() {
        return frameId;
    }

    public int getPageId() {
        return pageId;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setNeedResponse(boolean needResponse) {
        this.needResponse = needResponse;
    }

    @Override
    public void request() {
        CommunicationHub.sendPageRequest(frameId, pageId, requestId, "", !needResponse);
    }

    public void onSuccess(String responseData) {
    }

    public void onError(int errorCode) {
    }
}
