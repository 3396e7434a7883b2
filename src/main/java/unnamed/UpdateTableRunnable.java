package unnamed;

import com.evtanix.ui.component.ColumnDragableTable;

/**
 * Puts a window decoded off the UI thread into its table.
 */
public class UpdateTableRunnable implements Runnable {
	private ColumnDragableTable table;
	private TableData data;

	public UpdateTableRunnable(ColumnDragableTable table, TableData data) {
		this.table = table;
		this.data = data;
	}

	public void run() {
		table.updateTable(data);
	}
}
