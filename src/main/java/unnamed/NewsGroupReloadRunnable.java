/*
 * Adds the given items to the group's adapter and then calls notifyDataSetChanged so the view
 * picks them up; group.adapter must be non-null at run time.
 */
package unnamed;

import com.evtanix.ui.component.NewsGroup;

import java.util.List;

public class NewsGroupReloadRunnable implements Runnable {

	final List list;

	final NewsGroup group;

	public NewsGroupReloadRunnable(NewsGroup newsGroup, List items) {
		super();
		group = newsGroup;
		list = items;
	}

	@Override
	public void run() {
		group.adapter. addItems(list);
		group.adapter.notifyDataSetChanged();
	}

}
