package unnamed;

import com.evtanix.ui.component.NewsGroup;

import java.util.List;

/**
 * Appends the items to the group's adapter and refreshes the list. Run it on the UI thread.
 */
public class NewsGroupRefreshRunnable2 implements Runnable {
	final List list;

	final NewsGroup group;

	public NewsGroupRefreshRunnable2(NewsGroup newsGroup, List items) {
		group = newsGroup;
		list = items;
	}

	@Override
	public void run() {
		group.adapter.addItems(list);
		group.adapter.notifyDataSetChanged();

	}

}
