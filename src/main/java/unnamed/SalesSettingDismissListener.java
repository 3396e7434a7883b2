package unnamed;

import android.content.DialogInterface;

import com.evtanix.ui.component.SalesSettingLayout;

public class SalesSettingDismissListener implements DialogInterface.OnDismissListener {
	final SalesSettingLayout layout;

	public SalesSettingDismissListener(SalesSettingLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The page id depends on isPublic. The action is sent disabled on every dismiss.
		int pageId =
        		layout.isPublic ? 2012 : 2602;
		PageAction request = new PageAction(1, pageId);
		request.setEnabled(false);
        CommunicationHub.sendPacket(request);
	}
}
