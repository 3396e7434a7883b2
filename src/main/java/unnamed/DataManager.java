package unnamed;

import android.view.LayoutInflater;
import android.view.View;

import com.evtanix.plat.android.gpad.R;

/**
 * Builds the page of a frame from its layout: 2238 the main frame (quote table and toolbar), 2003
 * the register frame.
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
	public PageView getQuote(int frameId) {
		int layout;
		switch (frameId) {
		case 2238:
			layout = R.layout.frame_main;
			break;
		case 2003:
			layout = R.layout.page_register;
			break;
		default:
			return null;
		}
		View view = LayoutInflater.from(CommunicationHub.getActivity()).inflate(layout, null);
		return new PageView(frameId, view);
	}
}
