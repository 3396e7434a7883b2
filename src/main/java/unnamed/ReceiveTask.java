package unnamed;

import java.util.Arrays;
import java.util.Enumeration;

/**
 * Stores a table reply of PageClient in the local store, off the delivering thread: one column
 * "c" + column id per column (ascending ids), one row per table row, under the table name
 * "page_" + page id, tagged with the page id.
 */
public class ReceiveTask extends Thread {
	final PageClient client;
	final Frame frame;

	public ReceiveTask(PageClient client, Frame frame) {
		this.client = client;
		this.frame = frame;
	}

	@Override
	public void run() {
		TableResponse table = (TableResponse) frame;
		if (table.cellTexts == null)
			return;
		int[] ids = new int[table.cellTexts.size()];
		int i = 0;
		for (Enumeration e = table.cellTexts.keys(); e.hasMoreElements();)
			ids[i++] = ((Integer) e.nextElement()).intValue();
		Arrays.sort(ids);
		String[] columns = new String[ids.length];
		String[][] rows = new String[table.getRowCount()][ids.length];
		for (int c = 0; c < ids.length; c++) {
			columns[c] = "c" + ids[c];
			String[] texts = (String[]) table.getData(ids[c]);
			for (int r = 0; r < rows.length; r++)
				rows[r][c] = texts[r];
		}
		CommunicationHub.saveTable("page_" + frame.getPageId(), columns, rows, frame.getPageId());
	}
}
