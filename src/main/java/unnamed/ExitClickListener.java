/*
 * Confirming the exit dialog sends a message with what set to 7 to the creator's handler, which
 * decides what exiting does.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Message;

class ExitClickListener implements DialogInterface.OnClickListener {
	ExitClickListener(DialogCreator dialogCreator) {
		this.dialogCreator = dialogCreator;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		Message message = new Message();
		message.what = 7;
		dialogCreator.handler.sendMessage(message);
	}

	final DialogCreator dialogCreator;
}
