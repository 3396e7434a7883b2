package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A spinning dialog with a status text, shown over the given activity.
 */
public class MessageDialog {
	private Activity activity;
	private String message;
	private ProgressDialog dialog;

	public MessageDialog(Activity activity) {
		this.activity = activity;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Throws when there is no activity to show over.
	 */
	public void show() {
		dialog = new ProgressDialog(activity);
		dialog.setMessage(message);
		dialog.show();
	}

	public void cancel() {
		if (dialog != null) {
			dialog.cancel();
		}
	}
}
