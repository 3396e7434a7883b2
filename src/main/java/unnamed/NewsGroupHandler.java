/*
 * Turns NewsGroup status codes sent to this handler into list updates. It refreshes the adapter,
 * adds or removes the footer view depending on whether more data remains, and restores the scroll
 * position after a reload. For a footer check it also starts loading the group's url. Other
 * message codes are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evtanix.plat.android.gpad.R;
import com.evtanix.ui.component.NewsGroup;

public class NewsGroupHandler extends Handler {
	final NewsGroup group;

	public NewsGroupHandler(NewsGroup newsGroup) {
		group = newsGroup;
	}

	@Override
	public void handleMessage(Message msg) {
		Logger.log("NewsGroup", "updateUIHandle rmsg.what==>" + msg.what + "=="
				+ this.toString());
		switch (msg.what) {

		case NewsGroup.DATA_RECIVED_SUCCESS:
			try {
				if (group.adapter != null) {
					group.adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				Logger.log("NewsGroup", "updateUIHandler notifyDataSetChanged Exception");
				Logger.log("NewsGroup", "updateUIHandler notifyDataSetChanged Exception",
						e);
			}
			break;

		case NewsGroup.FOOTVIEW_CHECK:
			try {
				int i = group.getFooterViewsCount();
				// The footer is added only when none is attached yet, so repeated checks do not
				// stack footers.
				if (i == 0) {
					Logger.log("NewsGroup", "FOOTVIEW_CHECK updateUIHandler addFooterView =="
							+ this.toString());
					group.addFooterView(group.footView);
					if (group.adapter != null) {
						group.adapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				Logger.log("NewsGroup", "updateUIHandler notifyDataSetChanged Exception");
				Logger.log("NewsGroup",
						"updateUIHandler notifyDataSetChanged Exception",
						e);
			}
			// Runs even if adding the footer failed, because it sits outside the try block.
			group.loadData(group.url);
			break;
		case NewsGroup.DATA_RELOAD_SUCCESS:
			try {
				Logger.log("NewsGroup", "DATA_RELOAD_SUCCESS updateUIHandler"
						+ this.toString());
				// Loading counts as complete when the item count reaches the total or the last
				// page has been requested; e.g. requestedPages 3 of totalPages 3 removes the
				// footer, while 2 of 3 keeps the footer or adds it.
				if ((group.currentCount == group.totalCounts)
						|| (group.requestedPages == group.totalPages)) {
					if (group.getFooterViewsCount() > 0) {
						Logger.log("NewsGroup",
								"DATA_RELOAD_SUCCESS updateUIHandler removeFooterView =="
										+ this.toString());
						group.removeFooterView(group.footView);
					}
				} else {
					if (group.getFooterViewsCount() == 0) {
						Logger.log("NewsGroup",
								"DATA_RELOAD_SUCCESS updateUIHandler addFooterView =="
										+ this.toString());
						group.addFooterView(group.footView);
					}
				}
				if (group.adapter != null) {
					Logger.log("NewsGroup",
							"adapter.notifyDataSetChanged() updateUIHandler"
									+ this.toString());
					group.adapter.notifyDataSetChanged();
				}
				// Restores the scroll position saved in firstVisiblePosition after the data
				// change.
				group.setSelection(group.firstVisiblePosition);
			} catch (Exception e) {
				Logger.log("NewsGroup", "updateUIHandler notifyDataSetChanged Exception");
				Logger.log("NewsGroup", "updateUIHandler notifyDataSetChanged Exception",
						e);
			} finally {
				// Cleared in finally so the screen-changing flag is reset even when the update
				// throws.
				NewsGroup.setScreenChanging(group, false);
			}
			break;
		case NewsGroup.DATA_RELOAD_SUCCESS_NULL:
			try {
				int i1 = group.getFooterViewsCount();
				if (i1 > 0) {
					Logger.log("NewsGroup",
							"DATA_RELOAD_SUCCESS_NULL updateUIHandler removeFooterView =="
									+ this.toString());
					group.removeFooterView(group.footView);
				}
			} catch (Exception e) {
				Logger.log("NewsGroup", "updateUIHandler notifyDataSetChanged Exception");
				Logger.log("NewsGroup", "updateUIHandler notifyDataSetChanged Exception",
						e);
			}
			
			// The toast appears only when the url contains the tag from
			// NewsGroup.getXmlStockSelfTag() and no items were loaded.
			if((group.url.indexOf(NewsGroup.getXmlStockSelfTag()) != -1) && group.currentCount == 0)
			{
				Toast.makeText(group.getContext(), group.getContext().getResources().getString(R.string.zixun_nozixuangu), Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

}
