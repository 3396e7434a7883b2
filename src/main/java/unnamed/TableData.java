package unnamed;

import com.evtanix.ui.component.ColumnDragableTable;

/**
 * The window of rows a quote table has loaded: the rows from {@link #position} on, out of
 * {@link #getTotalCount()} rows the server holds for the page. Cells are kept per row in the order
 * of the column ids they were decoded with.
 */
public class TableData {
	/** Row of the whole list the first loaded row stands at. */
	public int position;
	/** Rows and columns of the reply the window came from. */
	public int rowCount;
	public int columnCount;

	private String[][] values;
	private int[][] colors;
	private int[] ids;
	private int scrollSize = -1;
	/** The table the window was decoded for. */
	private ColumnDragableTable owner;

	/**
	 * @param values cell texts, [row][column]
	 * @param colors cell colours, [row][column]; 0 when the reply gave none
	 * @param ids the column ids of the columns, in order
	 */
	public void setData(String[][] values, int[][] colors, int[] ids) {
		this.values = values;
		this.colors = colors;
		this.ids = ids;
	}

	public void setOwner(ColumnDragableTable owner) {
		this.owner = owner;
	}

	/** Total rows of the page on the server. */
	public void setScrollSize(int size) {
		scrollSize = size;
	}

	/** Row of the whole list the loaded window starts at. */
	public void setScrollPosition(int pos) {
		position = pos;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Rows of the whole list: the server's scroll size, or the rows up to the window's end when it
	 * sent none.
	 */
	public int getTotalCount() {
		return scrollSize >= 0 ? scrollSize : position + size();
	}

	/** Loaded rows. */
	public int size() {
		return values == null ? 0 : values.length;
	}

	/**
	 * @param row row of the window (0 is the row at {@link #position})
	 * @param id column id
	 * @return the cell text, or null when the column is not in the window
	 */
	public String getValue(int row, int id) {
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == id)
				return values[row][i];
		}
		return null;
	}

	public String[] getRow(int row) {
		return values[row];
	}

	public int[] getRowColors(int row) {
		return colors[row];
	}
}
