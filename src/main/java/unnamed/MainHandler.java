package unnamed;

import android.os.Handler;
import android.os.Message;

import com.evtanix.plat.android.gpad.Hexin;

/**
 * Hexin's handler: what 21 shows the dialog its MessageData describes (2281 exit), what 7 is the
 * exit confirmed in that dialog, what 8 sends the sign-in request of the 2621 dialog.
 */
public class MainHandler extends Handler {
	private Hexin hexin;

	public MainHandler(Hexin hexin) {
		this.hexin = hexin;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 7:
			Hexin.setExiting(hexin, true);
			hexin.finish();
			break;
		case 8:
			CommunicationHub.sendPacket((DataRequest) msg.obj);
			break;
		case 21:
			MessageData data = (MessageData) msg.obj;
			Hexin.setPendingData(hexin, data);
			// Removed first so onCreateDialog builds it again from this data.
			hexin.removeDialog(data.getDialogId());
			hexin.showDialog(data.getDialogId());
			break;
		default:
			break;
		}
	}
}
