/*
 * Shows Register's tip dialog for WHAT_ERRO_NOTICE messages whose obj is a non-empty String; a
 * null, empty or non-String obj and all other codes are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.evtanix.ui.component.Register;

public class RegisterHandler extends Handler {

	final Register register;

	public RegisterHandler(Register register) {
		this.register = register;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case Register.WHAT_ERRO_NOTICE:
			if (msg.obj instanceof String) {
				String tipMsg = (String) msg.obj;
				if (tipMsg != null && tipMsg.length() != 0) {
					register.showTipDialog(tipMsg);
				}
			}
			break;

		default:
			break;
		}
	}

}
