package unnamed;

import java.util.Hashtable;

/**
 * 资讯数据: the single values of a parsed news document (attributes and tags that do not repeat),
 * by name. ColumnTable adds the repeated rows, TableList a list of tables.
 */
public class NewsData {
	/**
	 * name -> value.
	 */
	public Hashtable columnInfo = new Hashtable();

	public void put(String name, String value) {
		columnInfo.put(name, value);
	}
}
