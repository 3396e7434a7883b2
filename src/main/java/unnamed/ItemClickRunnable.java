package unnamed;

import com.evtanix.plat.android.gpad.R;
import com.evtanix.ui.component.ColumnDragableListView;
import com.evtanix.ui.component.ColumnDragableTable;

/**
 * Marks the clicked row of a table as its one checked row, which also takes the mark off the
 * row checked before.
 */
public class ItemClickRunnable implements Runnable {
	private ColumnDragableTable table;
	private int position;

	public ItemClickRunnable(ColumnDragableTable table, int position) {
		this.table = table;
		this.position = position;
	}

	public void run() {
		ColumnDragableListView listView = (ColumnDragableListView) table.findViewById(R.id.dragable_listview);
		listView.setItemChecked(position, true);
	}
}
