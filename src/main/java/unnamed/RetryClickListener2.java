package unnamed;

import android.content.DialogInterface;

class RetryClickListener2 implements android.content.DialogInterface.OnClickListener {

	RetryClickListener2(DialogCreator dialogCreator) {
		this.dialogCreator = dialogCreator;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		ConnectionManager.getInstance().connection.resetConnection();
	}

	final DialogCreator dialogCreator;
}
