package unnamed;

/**
 * Asks the ActivityController to leave the current frame for the one shown before it.
 */
public class NavigateBackRequest implements Packet {
	/** The kind of request; every sender uses 1. */
	private int type;
	/** Data for the frame gone back to; every sender passes null. */
	private Object data;

	public NavigateBackRequest(int type, Object data) {
		this.type = type;
		this.data = data;
	}
}
