package unnamed;

/**
 * Describes a dialog for DialogCreator: its id (2281 exit, 2621 sign-in, 2283 retry, 2284
 * timeout retry) and, for the sign-in dialog, its title and message.
 */
public class MessageData {
	private int dialogId;
	private String title;
	private String message;

	public void setDialogId(int dialogId) {
		this.dialogId = dialogId;
	}

	public int getDialogId() {
		return dialogId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
