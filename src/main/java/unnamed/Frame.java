package unnamed;

/**
 * Base of every parsed reply. It keeps the ids and body length of the header it came with.
 */
public class Frame {
	private int frameId;
	private int pageId;
	private int instanceId;
	private int length;

	public void setHeader(PackageHeader header) {
		frameId = header.getFrameId();
		pageId = header.getPageId();
		instanceId = header.getInstanceId();
		length = header.getDataLength();
	}

	public int getFrameId() {
		return frameId;
	}

	public int getPageId() {
		return pageId;
	}

	public int getInstanceId() {
		return instanceId;
	}

	public int getLength() {
		return length;
	}
}
