package unnamed;

import java.util.Hashtable;

/**
 * A parsed "tb" (table) page: per column id the cell texts (cellTexts) and colour codes
 * (cellCodes), single values by id (properties) and the type code of each id (codes).
 */
public class TableResponse extends Frame {
	public String title;
	public String[] columnNames;
	public Hashtable codes = new Hashtable();
	public Hashtable properties;
	public Hashtable cellTexts;
	public Hashtable cellCodes;
	public int rowCount;
	public int columnCount;
	public boolean keepRaw;
	public byte[] rawData;

	public TableResponse(boolean keepRaw) {
		this.keepRaw = keepRaw;
	}

	public boolean contains(int id) {
		return properties != null && properties.containsKey(Integer.valueOf(id));
	}

	public Object getValue(int id) {
		return properties != null ? properties.get(Integer.valueOf(id)) : null;
	}

	/**
	 * The type code of id, 0 when the page has none.
	 */
	public int getValueType(int id) {
		Integer code = (Integer) codes.get(Integer.valueOf(id));
		return code != null ? code.intValue() : 0;
	}

	/**
	 * The String[] of the column id, one text per row.
	 */
	public Object getData(int id) {
		return cellTexts != null ? cellTexts.get(Integer.valueOf(id)) : null;
	}

	/**
	 * The int[] colour codes of the column id, one per row.
	 */
	public Object getDataColor(int id) {
		return cellCodes != null ? cellCodes.get(Integer.valueOf(id)) : null;
	}

	public int getRowCount() {
		return rowCount;
	}

	public int getColumnCount() {
		return columnCount;
	}
}
