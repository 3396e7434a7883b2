/*
 * Dialog click listener holding a SalesSettingLayout; onClick has an empty body, so no button
 * press triggers anything here.
 */
package unnamed;

import android.content.DialogInterface;

import com.evtanix.ui.component.SalesSettingLayout;

public class SalesSettingClickListener implements DialogInterface.OnClickListener {
	final SalesSettingLayout layout;

	public SalesSettingClickListener(SalesSettingLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
