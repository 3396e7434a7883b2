package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.evtanix.plat.android.gpad.R;
import com.evtanix.ui.component.ColumnDragableListView;
import com.evtanix.ui.component.ColumnDragableTable;
import com.evtanix.ui.component.DragableListViewItem;

/**
 * Rows of a quote table: one row for each row the server holds for the page. Rows of the loaded
 * window show their cells in their colours, the others the loading text until their window
 * arrives.
 */
public class TableAdapter extends BaseAdapter {
	private ColumnDragableTable table;
	private TableData data;
	private String loadingText;

	public TableAdapter(ColumnDragableTable table) {
		this.table = table;
		loadingText = table.getResources().getString(R.string.list_loading);
	}

	public void setData(TableData data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public void clear() {
		data = null;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.getTotalCount();
	}

	/**
	 * @return the row's cells, or null for a row outside the loaded window
	 */
	@Override
	public Object getItem(int position) {
		int row = position - data.getPosition();
		return row >= 0 && row < data.size() ? data.getRow(row) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DragableListViewItem item = (DragableListViewItem) convertView;
		if (item == null)
			item = (DragableListViewItem) LayoutInflater.from(table.getContext()).inflate(R.layout.view_table_row,
					parent, false);
		int row = position - data.getPosition();
		if (row >= 0 && row < data.size()) {
			item.setValues(data.getRow(row), null);
			item.setColors(data.getRowColors(row));
		} else {
			String[] cells = new String[data.size() > 0 ? data.getRow(0).length : 1];
			cells[0] = loadingText;
			item.setValues(cells, null);
			item.setColors(new int[cells.length]);
		}
		item.findViewById(R.id.item_check).setVisibility(
				((ListView) parent).isItemChecked(position) ? View.VISIBLE : View.INVISIBLE);
		item.scrollCells(((ColumnDragableListView) parent).getColumnOffset());
		return item;
	}
}
