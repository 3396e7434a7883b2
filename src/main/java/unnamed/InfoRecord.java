package unnamed;

/**
 * An info reply: a title, its text and an optional value.
 */
public class InfoRecord extends Frame {
	String title;
	String content;
	int value;
	private int unit;

	public InfoRecord(int unit) {
		this.unit = unit;
	}

	public String getText() {
		return content;
	}
}
