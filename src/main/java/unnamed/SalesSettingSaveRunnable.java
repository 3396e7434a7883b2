/*
 * Captures a key, value and type at construction and, when run, hands them with the layout to
 * SalesSettingLayout.saveSetting, so the save is deferred to whatever thread runs it.
 */
package unnamed;

import com.evtanix.ui.component.SalesSettingLayout;

public class SalesSettingSaveRunnable implements Runnable {
	final SalesSettingLayout layout;
	final String key;
	final String value;
	final int type;

	public SalesSettingSaveRunnable(SalesSettingLayout layout, String key,
			String value,int type) {
		this.layout = layout;
		this.key = key;
		this.value = value;
		this.type = type;
	}
	
	@Override
	public void run() {
		SalesSettingLayout.saveSetting(layout,key,value,type);
	}
}
