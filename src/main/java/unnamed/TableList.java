package unnamed;

import java.util.Vector;

/**
 * 表格列表: one ColumnTable per repeated entry, plus the single values of the document.
 */
public class TableList extends NewsData {
	/**
	 * The ColumnTables; null when the document has no entry.
	 */
	public Vector tables;
}
