package unnamed;

import java.util.Hashtable;

/**
 * m行n列的表格数据: each column is a String[] of rowCount values, the single values come from
 * NewsData.
 */
public class ColumnTable extends NewsData {
	/**
	 * column name -> String[] with one value per row; null while the table has no rows.
	 */
	public Hashtable columns;

	public int rowCount;

	public int columnCount;

	/**
	 * @return the single value of that name, null if absent.
	 */
	public String getString(String name) {
		return (String) columnInfo.get(name);
	}

	/**
	 * @return the values of that column, one per row, null if absent.
	 */
	public String[] getStrings(String name) {
		return columns == null ? null : (String[]) columns.get(name);
	}

	public int getRowCount() {
		return rowCount;
	}
}
