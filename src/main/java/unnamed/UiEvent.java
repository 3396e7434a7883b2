package unnamed;

/**
 * Asks the ActivityController to show a frame (2238 the main frame, 2003 the register frame).
 */
public class UiEvent implements Packet {
	/** The kind of event; every sender uses 1. */
	private int type;
	private int frameId;

	public UiEvent(int type, int frameId) {
		this.type = type;
		this.frameId = frameId;
	}

	public int getFrameId() {
		return frameId;
	}
}
