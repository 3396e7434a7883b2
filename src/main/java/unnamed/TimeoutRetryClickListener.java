/*
 * The timeout dialog's retry button resets the shared ConnectionManager connection directly,
 * without going through the creator's handler.
 */
package unnamed;

import android.content.DialogInterface;

class TimeoutRetryClickListener implements android.content.DialogInterface.OnClickListener {

	TimeoutRetryClickListener(DialogCreator dialogCreator) {
		this.dialogCreator = dialogCreator;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		ConnectionManager.getInstance().connection.resetConnection();
	}

	final DialogCreator dialogCreator;
}
