/*
 * Handles a dialog click by resetting the connection of the ConnectionManager singleton.
 */
package unnamed;

import android.content.DialogInterface;

class NetworkRetryClickListener implements android.content.DialogInterface.OnClickListener {

	NetworkRetryClickListener(DialogCreator dialogCreator) {
		this.dialogCreator = dialogCreator;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		// Runs whichever button was pressed, since whichButton is not read.
		ConnectionManager.getInstance().connection.resetConnection();
	}

	final DialogCreator dialogCreator;
}
