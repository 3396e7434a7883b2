/*
 * Holder for one page request or reply: page, frame and package type, sequence id, reply count,
 * optional text, data bytes with a separate length, and a progress flag. The accessors do no
 * checking or copying, so dataLength is independent of data.length.
 */
package unnamed;

public class PageInfo {
	int pageId;
	int frameId;
	int packageType;
	String text;
	byte[] data;
	int dataLength;
	int sequenceId;
	int replyCount;
	boolean showsProgress;

	public int getFrameId() {
		return this.frameId;
	}

	public void setFrameId(int frameId) {
		this.frameId = frameId;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setShowsProgress(boolean showsProgress) {
		this.showsProgress = showsProgress;
	}

	/**
	 * Stores the caller's array itself, so later changes to that array show through getData.
	 */
	public void setData(byte[] data) {
		this.data = data;
	}

	public int getPageId() {
		return this.pageId;
	}

	public void setPageId(int pageId) {
		this.pageId = pageId;
	}

	public int getPackageType() {
		return this.packageType;
	}

	public void setPackageType(int packageType) {
		this.packageType = packageType;
	}

	public void setDataLength(int dataLength) {
		this.dataLength = dataLength;
	}

	public byte[] getData() {
		return this.data;
	}

	public String getText() {
		return this.text;
	}

	public void setSequenceId(int sequenceId) {
		this.sequenceId = sequenceId;
	}

	public int getDataLength() {
		return this.dataLength;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public boolean showsProgress() {
		return this.showsProgress;
	}

	public int getSequenceId() {
		return this.sequenceId;
	}

	public int getReplyCount() {
		return this.replyCount;
	}
}
