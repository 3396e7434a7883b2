/*
 * Backs a NewsGroup list with NewsItem rows built from the group's item layout, showing title,
 * digest, update time and a read marker. Items arrive through addItems, and clear resets them.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.plat.android.gpad.R;
import com.evtanix.ui.component.NewsGroup;

import java.util.ArrayList;
import java.util.List;

public class NewsGroupAdapter extends BaseAdapter {

	protected List items;

	final NewsGroup group;

	public NewsGroupAdapter(NewsGroup newsGroup) {
		group = newsGroup;
	}

	public NewsItem getNewsItem(int position) {
		// Returns null before any list has been added; otherwise List.get throws for a position
		// outside the list.
		return this.items == null ? null : (NewsItem) this.items.get(position);
	}

	public void clear() {
		if (this.items != null) {
			this.items = null;
		}
		// After clear the adapter holds an empty list, so the next addItems appends into it.
		this.items = new ArrayList();
	}

	public void addItems(List list) {
		if (list != null) {
			// The first non-null list is kept as is, not copied, so later calls append into that
			// same list object.
			if (this.items == null)
				this.items = list;
			else {
				this.items.addAll(list);
			}
		}
	}

	public List getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return this.items == null ? 0 : this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return getNewsItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout layout = null;
		if (convertView == null) {
			int layoutId = group.itemLayoutId;
			View view = View.inflate(group.getContext(), layoutId, null);
			layout = (LinearLayout) view;
		} else {
			layout = (LinearLayout) convertView;
		}

		// getCount is 0 while items is null, so rows are only requested once a list exists.
		NewsItem item = (NewsItem) items.get(position);
		
		TextView tv;

		tv = (TextView) layout.findViewById(R.id.view_newsgroup_item_title);
		tv.setText(item.getTitle());

		tv = (TextView) layout.findViewById(R.id.view_newsgroup_item_digest);
		tv.setText(item.getDigest());

		TextView hasread = (TextView) layout.findViewById(R.id.hasread);
		tv = (TextView) layout.findViewById(R.id.updatetime1);
		NewsGroup.showUpdatime(tv, item);
		
		if(item.isRead())
		{
			group.setHasReadViewInVisable(hasread);
		}
		else {
			group.setHasNoReadViewViesable(hasread);
		}

		return layout;
	}

}
