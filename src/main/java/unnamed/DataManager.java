package unnamed;

import android.view.LayoutInflater;
import android.view.View;

import com.evtanix.plat.android.gpad.R;
import com.evtanix.ui.component.Register;
import com.evtanix.ui.view.PopupView;

/**
 * Builds the page of a frame from its layout: 2238 the main frame (quote table and toolbar), 2003
 * the register frame, 1290 a sector's stocks (opened by a 1283 row) and 1291 their sort panel, a
 * popup.
 */
public class DataManager implements QuoteSource {

	/**
	 * The data cache it is made with holds nothing a page is built from.
	 */
	public DataManager(DataCache dataCache) {
	}

	/**
	 * Inflates the frame's layout in the environment's activity; null for a frame with no layout.
	 */
	@Override
	public PageView buildPage(int frameId) {
		int layout;
		switch (frameId) {
		case 2238:
			layout = R.layout.frame_main;
			break;
		case Register.FRAMEID:
			layout = R.layout.page_register;
			break;
		case 1290:
			layout = R.layout.view_bankuai_table;
			break;
		case 1291:
			layout = R.layout.view_order_sort;
			break;
		default:
			return null;
		}
		View view = LayoutInflater.from(CommunicationHub.getActivity()).inflate(layout, null);
		if (view instanceof PopupView) {
			return new PopupPage(frameId, (PopupView) view);
		}
		return new PageView(frameId, view);
	}
}
