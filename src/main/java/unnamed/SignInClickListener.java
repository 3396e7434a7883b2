/*
 * A click on the sign-in dialog's button becomes a DataRequest that expects a response, posted as
 * a message with what set to 8 to the creator's handler when that handler is not null.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Message;

/**
 * 登录对话框按钮监听
 */
class SignInClickListener implements DialogInterface.OnClickListener {
	SignInClickListener(DialogCreator dialogCreator) {
		this.dialogCreator = dialogCreator;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		DataRequest request = new DataRequest(0, 2012);
		request.setNeedResponse(true);
		final Message message = new Message();
		message.obj = request;
		message.what = 8;
		if (dialogCreator.handler != null)
			dialogCreator.handler.sendMessage(message);
	}

	final DialogCreator dialogCreator;
}
