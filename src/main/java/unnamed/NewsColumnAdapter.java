/*
 * Feeds a NewsColumn list. Each row shows a 1-based number and a title as colored HTML, adds
 * update text when the item has any, and shows a check mark on the column's checked position. Rows
 * are inflated from the column's item layout or reused, and getView writes the row number back
 * into each item.
 */
package unnamed;

import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtanix.plat.android.gpad.R;
import com.evtanix.ui.component.NewsColumn;

import java.util.ArrayList;

public class NewsColumnAdapter extends BaseAdapter {

	/**
	 * setItems replaces this list and never edits it in place; getNewsItem casts its elements to
	 * NewsColumnItem.
	 */
	private ArrayList items = new ArrayList();

	private LayoutInflater inflater;

	final NewsColumn column;

	public NewsColumnAdapter(NewsColumn newsColumn) {
		column = newsColumn;
		items = new ArrayList();
		inflater = LayoutInflater.from(column.getContext());
	}

	public NewsColumnItem getNewsItem(int index) {
		return ((NewsColumnItem) items.get(index));
	}

	/**
	 * Replaces the current items with a copy of the given list; a null list is ignored.
	 */
	public void setItems(ArrayList pageItems) {
		if (pageItems != null) {
			items = new ArrayList();
			items.addAll(pageItems);
		}
	}

	@Override
	public int getCount() {

		return items.size();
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

		Logger.d("KOP", "getView==position" + position);

		View newsColumnItem;
		// A reused row may still show the check mark from another position, so it is hidden first
		// and shown again only for the checked row.
		if (convertView == null) {
			newsColumnItem = inflater.inflate(column.itemLayoutId, null);
			convertView = newsColumnItem;
		} else {
			((TextView) convertView.findViewById(R.id.news_item_check))
					.setVisibility(View.INVISIBLE);
			newsColumnItem = convertView;
		}

		if (position == NewsColumn.getCheckedPosition(column)) {
			Logger.d("KOP", "newsColumnItem==>" + newsColumnItem.toString());
			Logger.d("KOP", "ischangeScreen====getView==position==>"
					+ position);
			Logger.d("KOP", "ischangeScreen====getView==getFirstVisiblePosition==>"
					+ column.getFirstVisiblePosition());
			((TextView) convertView.findViewById(R.id.news_item_check))
					.setVisibility(View.VISIBLE);
		}

		NewsColumnItem item = getNewsItem(position);
		// Row numbers start at 1: position 0 shows as "1." and that item's position is set to 1.
		int rowNumber = 1 + position;
		item.setPosition(rowNumber);
		TextView textView;

		Spanned spanned;

		// "-1010" marks an item without update information
		if (!item.getUpdateInfo().equals("-1010")) {
			// The title uses the column's title color and the update part uses the update color,
			// with the update info placed between two string resources; e.g. row 3 titled T gives
			// "3.T" followed by the update segment.
			spanned = Html.fromHtml("<font color=\""
					+ NewsColumn.getTitleColor()
					+ "\">"
					+ rowNumber
					+ "."
					+ item.getTitle()
					+ "</font>"
					+ "<font color=\""
					+ NewsColumn.getUpdateColor()
					+ "\">"
					+ column.getResources().getString(R.string.today_update_text)
					+ item.getUpdateInfo()
					+ column.getResources().getString(R.string.item_text)
					+ "</font>");
		} else {
			spanned = Html.fromHtml("<font color=\"16777215\">" + rowNumber + "."
					+ item.getTitle() + "</font>");
		}

		textView = (TextView) convertView
				.findViewById(R.id.newscolumn_item_text);

		textView.setText(spanned);

		return newsColumnItem;
	}

}
