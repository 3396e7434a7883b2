package unnamed;

import android.widget.Toast;

import com.evtanix.plat.android.gpad.R;
import com.evtanix.ui.component.ColumnDragableTable;

/**
 * Tells the user, when the self-chosen stocks (zixuan) page comes back empty, that none are chosen.
 */
public class ZixuanFallbackRunnable implements Runnable {
	private ColumnDragableTable table;

	public ZixuanFallbackRunnable(ColumnDragableTable table) {
		this.table = table;
	}

	public void run() {
		Toast.makeText(table.getContext(), table.getResources().getString(R.string.zixun_nozixuangu),
				Toast.LENGTH_LONG).show();
	}
}
