/*
 * Passes the layout's current refresh data to its refresh listener when run, and does nothing when
 * no listener is set.
 */
package unnamed;

import com.evtanix.ui.component.SalesSettingLayout;

public class SalesSettingRefreshRunnable implements Runnable {
	final SalesSettingLayout layout;

	public SalesSettingRefreshRunnable(SalesSettingLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		// Both the listener and the data are fetched through static accessors on
		// SalesSettingLayout at run time, not when the runnable is built.
		if( SalesSettingLayout.getRefreshListener(layout)!=null){
			SalesSettingLayout.getRefreshListener(layout).onRefresh(SalesSettingLayout.getRefreshData(layout));
		}
	}
}
