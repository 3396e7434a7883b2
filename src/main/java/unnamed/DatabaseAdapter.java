package unnamed;

import android.database.Cursor;

/**
 * A database file the DatabaseManager works on. tableNames lists the tables the file must hold.
 */
public abstract class DatabaseAdapter {
	protected String databaseName;
	protected String[] tableNames;

	public DatabaseAdapter(String databaseName) {
		this.databaseName = databaseName;
	}

	/**
	 * Opens the file: 0 when it holds every table of tableNames, else nonzero and the file is not
	 * used.
	 */
	protected abstract int openOrCreate();

	/** A copy of the rows, or null when there are none. */
	protected abstract Cursor query(String sql);

	protected abstract Cursor rawQuery(String sql);

	protected abstract Cursor rawQuery(String sql, String[] args);

	protected abstract int execSql(String sql);

	protected abstract int execSql(String sql, Object[] args);

	protected abstract void beginTransaction();

	/** Commits when succ, else rolls back. */
	protected abstract void endTransaction(boolean succ);
}
