package unnamed;

import android.database.Cursor;

import com.evtanix.ui.component.NewsGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The local store in hexin.db: the read state of news items (news_read), texts by key
 * (key_value), tables saved by name with their tag (saved_table) and written lines (text_line).
 */
public class DatabaseManager implements DataStore {
	private static final String[] TABLE_NAMES = { "news_read", "key_value", "saved_table",
			"text_line" };
	private DatabaseAdapter adapter;

	public DatabaseManager(DatabaseAdapter adapter) {
		this.adapter = adapter;
		adapter.tableNames = TABLE_NAMES;
	}

	/**
	 * 0 when the file holds all the tables above.
	 */
	public int open() {
		return adapter.openOrCreate();
	}

	/**
	 * The state saved for news item seq of column part, 0 (NewsGroup.NEWS_INVALID) when none.
	 */
	public int queryInt(int seq, String part) {
		Cursor cursor = adapter.rawQuery("select state from news_read where seq = ? and part = ?",
				new String[] { String.valueOf(seq), part });
		int state = NewsGroup.NEWS_INVALID;
		if (cursor.moveToFirst()) {
			state = cursor.getInt(0);
		}
		cursor.close();
		return state;
	}

	/**
	 * Saves the state and time of news item seq of column part; an existing row is replaced only
	 * when replace is set.
	 */
	public void saveValue(int seq, String part, long time, int state, boolean replace) {
		adapter.execSql((replace ? "insert or replace" : "insert or ignore")
				+ " into news_read (seq, part, ctime, state) values (?, ?, ?, ?)",
				new Object[] { Integer.valueOf(seq), part, Long.valueOf(time), Integer.valueOf(state) });
	}

	/**
	 * The rows of news item seq, one per column; the caller closes the cursor.
	 */
	public Cursor queryRows(int seq) {
		return adapter.rawQuery("select seq, part, ctime, state from news_read where seq = ?",
				new String[] { String.valueOf(seq) });
	}

	/**
	 * The news columns that have saved states.
	 */
	public String[] getColumnNames() {
		Cursor cursor = adapter.rawQuery("select distinct part from news_read");
		List names = new ArrayList();
		while (cursor.moveToNext()) {
			names.add(cursor.getString(0));
		}
		cursor.close();
		return (String[]) names.toArray(new String[names.size()]);
	}

	public void saveString(String key, String value) {
		adapter.execSql("insert or replace into key_value (key, value) values (?, ?)",
				new Object[] { key, value });
	}

	public boolean hasKey(String key) {
		Cursor cursor = adapter.rawQuery("select 1 from key_value where key = ?",
				new String[] { key });
		boolean found = cursor.moveToFirst();
		cursor.close();
		return found;
	}

	public void removeKey(String key) {
		adapter.execSql("delete from key_value where key = ?", new Object[] { key });
	}

	/**
	 * Empties the text of the key; the key stays.
	 */
	public void clearKey(String key) {
		adapter.execSql("update key_value set value = null where key = ?", new Object[] { key });
	}

	/**
	 * The text of the key read as a number, -1 when the key has none.
	 */
	public int getCode(String key) {
		Cursor cursor = adapter.rawQuery("select value from key_value where key = ?",
				new String[] { key });
		int code = -1;
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			code = Integer.parseInt(cursor.getString(0));
		}
		cursor.close();
		return code;
	}

	/**
	 * Keeps the rows under the table name: the table is made with the columns when new, its old
	 * rows are replaced, and the tag is kept for getTableTag. All in one transaction.
	 */
	public void saveTable(String name, String[] columns, String[][] rows, int tag) {
		StringBuffer names = new StringBuffer();
		StringBuffer marks = new StringBuffer();
		for (int i = 0; i < columns.length; i++) {
			names.append(i > 0 ? ", " : "").append(columns[i]);
			marks.append(i > 0 ? ", ?" : "?");
		}
		boolean succ = false;
		adapter.beginTransaction();
		try {
			adapter.execSql("create table if not exists " + name + " (" + names + ")");
			adapter.execSql("delete from " + name);
			for (int i = 0; i < rows.length; i++) {
				adapter.execSql("insert into " + name + " (" + names + ") values (" + marks + ")",
						rows[i]);
			}
			adapter.execSql("insert or replace into saved_table (name, tag) values (?, ?)",
					new Object[] { name, Integer.valueOf(tag) });
			succ = true;
		} finally {
			adapter.endTransaction(succ);
		}
	}

	/**
	 * The rows of a saved table, null when it has none.
	 */
	public Cursor queryTable(String name) {
		return adapter.query("select * from " + name);
	}

	/**
	 * The tag a table was saved with, -1 when it was never saved.
	 */
	public int getTableTag(String name) {
		Cursor cursor = adapter.rawQuery("select tag from saved_table where name = ?",
				new String[] { name });
		int tag = -1;
		if (cursor.moveToFirst()) {
			tag = cursor.getInt(0);
		}
		cursor.close();
		return tag;
	}

	/**
	 * Appends the lines, all in one transaction.
	 */
	public void writeLines(String[] lines) {
		boolean succ = false;
		adapter.beginTransaction();
		try {
			for (int i = 0; i < lines.length; i++) {
				adapter.execSql("insert into text_line (line) values (?)", new Object[] { lines[i] });
			}
			succ = true;
		} finally {
			adapter.endTransaction(succ);
		}
	}
}
