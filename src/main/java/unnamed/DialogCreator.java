/*
 * Builds the app's alert dialogs from a MessageData request. createDialog reads the dialog id and
 * calls the matching private builder, and each builder uses the stored Context. Each confirming
 * button gets a listener that is given this creator. The exit and sign-in listeners post messages
 * through the creator's package-visible handler, so the Handler passed in is how dialog choices
 * reach the rest of the app. Cancel buttons have no listener and only close the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.evtanix.plat.android.gpad.R;

public class DialogCreator {
	private String tag = "AndroidCreateSystemDialog";
	/**
	 * Package-visible so that the click listeners built here can post their results through it.
	 */
	Handler handler;
	private Context context;

	public DialogCreator(Context context, Handler handler) {

		this.context = context;
		this.handler = handler;
	}

	/**
	 * 退出对话框
	 */
	private Dialog createExitDialog() {
		Log.d(tag, "createExitDialog()");
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.notice);
		builder.setMessage(R.string.exit_dialog_info);
		builder.setPositiveButton(R.string.button_ok, new ExitClickListener(this));
		builder.setNegativeButton(R.string.button_cancel, null);
		return builder.create();
	}

	/**
	 * 创建登陆对话框
	 */
	private Dialog createSignInDialog(String title, String message) {
		Log.e(tag, "createGoToWeiTuoSignInDialog()");
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// This dialog has a single neutral button, and clicking it sends the sign-in request.
		builder.setNeutralButton(R.string.button_ok, new SignInClickListener(this));
		return builder.create();
	}

	/**
	 * 重试连接确认框
	 */
	private Dialog createRetryDialog() {
		Log.d(tag, "createRetryConnectDialog()");
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.network_retry_title);
		builder.setMessage(R.string.network_retry_message);
		builder.setPositiveButton(R.string.network_retry_btn, new NetworkRetryClickListener(this));
		builder.setNegativeButton(R.string.network_retry_cancel_btn, null);
		return builder.create();
	}

	/**
	 * 超时重试连接确认框
	 */

	private Dialog createTimeoutRetryDialog() {
		Log.d(tag, "createRetryConnectDialog()");
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.network_time_out_retry_title);
		builder.setMessage(R.string.network_time_out_retry_message);
		builder.setPositiveButton(R.string.network_time_out_retry_btn, new TimeoutRetryClickListener(this));
		builder.setNegativeButton(R.string.network_time_out_retry_cancel_btn, null);
		return builder.create();
	}

	public Dialog createDialog(MessageData dialogInfo) {
		Log.e(tag, "Enter into createDialog");
		Dialog dialog = null;

		int dialogId = dialogInfo.getDialogId();
		Log.e(tag, "dialogInfo.getDialogId() " + dialogInfo.getDialogId());

		// Ids not listed here leave dialog null, so callers must handle a null return. Only the
		// sign-in case uses the title and message carried in dialogInfo.
		switch (dialogId) {
		case 2281: // 退出
			dialog = createExitDialog();
			break;
		case 2621: // 登录
			dialog = createSignInDialog(dialogInfo.getTitle(), dialogInfo.getMessage());
			break;
		case 2283: // 重试连接
			dialog = createRetryDialog();
			break;
		case 2284: // 超时重试连接
			dialog = createTimeoutRetryDialog();
			break;
		}
		return dialog;
	}
}
