/*
 * Mutable code and text pair; code is -1 and text is an empty string until set.
 */
package unnamed;

public class KeyValueItem {
	int code = -1;
	String text = "";

	public String getText() {
		return text;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getCode() {
		return code;
	}

}
