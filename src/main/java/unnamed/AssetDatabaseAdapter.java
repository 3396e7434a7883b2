/*
 * Prepares and opens the adapter's SQLite database, seeding it from a database bundled in the
 * app's assets. openOrCreate first runs checkDbFileAndCopy, which makes the databases directory,
 * wipes old databases and files when a marker file is missing, and copies the asset when the
 * target file is absent. It then opens the database through DatabaseHelper and uses tablesExist to
 * check that every name in the inherited tableNames is present. Only then is activeDatabase set
 * and given to PushManager. The query, transaction and exec methods all use activeDatabase, so
 * they need openOrCreate to have returned 0 first.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetDatabaseAdapter extends DatabaseAdapter {
	private Context context;
	/**
	 * Holds the helper's handle even when the table check fails; activeDatabase is set only after
	 * the check passes.
	 */
	private SQLiteDatabase openedDatabase;
	private SQLiteDatabase activeDatabase;

	public AssetDatabaseAdapter(Context context, String databaseName) {
		super(databaseName);
		this.context = context;
	}

	private boolean tablesExist(SQLiteDatabase db) {
		boolean ret = false;
		StringBuilder sql = new StringBuilder();
		sql.append("select count(type) from sqlite_master " + "where type='table' "
				+ "and name in (");

		// Builds a quoted list from tableNames: for {"a","b"}, len is 1, so "'a" gets "', " and
		// "'b" gets "')", giving name in ('a', 'b').
		int i, len = tableNames.length - 1;
		for (i = 0; i < tableNames.length; ++i) {
			sql.append("'").append(tableNames[i]);
			if (i < len) {
				sql.append("', ");
			} else {
				sql.append("')");
			}
		}

		Cursor cursor = db.rawQuery(sql.toString(), null);
		int n = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				n = cursor.getInt(0);
			}
			cursor.close();
		}

		// The count has to equal the number of names, so a single missing table makes the result
		// false; n stays 0 when the cursor is null or has no row.
		if (n == tableNames.length) {
			ret = true;
		}
		return ret;
	}

	private boolean copyAssetDb(File destFile) {
		boolean ret = false;

		if (destFile != null) {
			InputStream in = null;
			BufferedOutputStream out = null;

			try {
				in = context.getAssets().open("hexin.db");
				out = new BufferedOutputStream(new FileOutputStream(destFile));
				// The asset is streamed in 10 KB chunks; ret becomes true only if the whole read
				// loop finished without an IOException.
				byte buffer[] = new byte[10 * 1024];

				int read;
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}

				ret = true;
			} catch (IOException e) {
				Logger.info("AndroidDatabaseAdapter", Log.getStackTraceString(e));
				Logger.debug("AndroidDatabaseAdapter", "copy db exception");
			} finally {
				try {
					if (null != out) {
						// Flushing before close pushes the last buffered chunk into the file;
						// closing errors are logged but do not change the return value.
						out.flush();
						out.close();
					}

					if (null != in) {
						in.close();
					}
				} catch (IOException e) {
					Logger.debug("AndroidDatabaseAdapter", "close stream exception");
				}
			}
		}

		return ret;
	}

	private void checkDbFileAndCopy() {
		File destFile = null;
		Logger.info("AndroidDatabaseAdapter", "Enter into checkDbFileAndCopy()");
		String filePath = context.getFilesDir().getAbsolutePath();
		// Derives the sibling databases directory from the files directory, e.g.
		// /data/data/pkg/files becomes /data/data/pkg/ and then /data/data/pkg/databases/.
		filePath = filePath.substring(0, filePath.lastIndexOf("files"));
		filePath += "databases/";
		destFile = new File(filePath + databaseName);
		// Check database path, if not exists, make it.
		File path = new File(filePath);
		if (!path.exists()) {
			path.mkdirs();
			Logger.info("AndroidDatabaseAdapter", "filePath.mkdirs()");
		}

		// Check version identify file, if not exists, remove old files
		// (databases | files).
		path = new File(context.getFilesDir() + "/IsAMVersion.property");
		// The wipe runs only while the marker is missing, and creating the marker afterwards stops
		// it from running on later starts; because it runs before the existence check below, the
		// deleted database is copied again.
		if (!path.exists()) {
			Logger.info("AndroidDatabaseAdapter", "This is an old Version,"
					+ "begin delete old DB file");

			deleteFilesIn(filePath);
			// Cuts filePath back at "databases" to reach the parent again, then appends files/.
			deleteFilesIn(filePath.substring(0, filePath.lastIndexOf("databases")) + "files" + "/");

			// Create a identify file.
			try {
				path.createNewFile();
			} catch (IOException e) {
				Logger.info("AndroidDatabaseAdapter", "create IsAMVersion.property file fail");
			}
		}

		if (!destFile.exists()) {
			Logger.info("AndroidDatabaseAdapter", "hexin.db does not exist!start copy");

			// A copy that failed midway is removed, so the next start copies again.
			if (!copyAssetDb(destFile)) {
				destFile.delete();
			}
		}
		Logger.info("AndroidDatabaseAdapter", "End checkDbFileAndCopy()");
	}

	/**
	 * path must end with a separator, because entry names are appended to it directly; only direct
	 * entries are deleted, and File.delete fails on non-empty subdirectories.
	 */
	private void deleteFilesIn(String path) {
		File rootPath = new File(path);
		if (rootPath.exists()) {
			File file = null;
			String[] name = rootPath.list();
			if (null != name && name.length > 0) {
				for (int i = 0; i < name.length; i++) {
					file = new File(path + name[i]);
					file.delete();
				}
			}
		}
	}

	@Override
	protected Cursor query(String sql) {
		ResultCursor resultCursor = null;
		if (activeDatabase != null) {
			Cursor cursor = activeDatabase.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					resultCursor = new ResultCursor(cursor);
				}
				cursor.close();
			}
		}
		return resultCursor;
	}

	@Override
	protected void beginTransaction() {
		activeDatabase.beginTransaction();
	}

	@Override
	protected void endTransaction(boolean succ) {
		// Without setTransactionSuccessful, endTransaction rolls back every change made since
		// beginTransaction.
		if (succ) {
			activeDatabase.setTransactionSuccessful();
		}
		activeDatabase.endTransaction();
	}

	@Override
	protected int openOrCreate() {
		Logger.info("AndroidDatabaseAdapter", "Enter into openOrCreat");
		checkDbFileAndCopy();

		DatabaseHelper helper = new DatabaseHelper(this, this.context, databaseName, null, 1);
		openedDatabase = helper.getWritableDatabase();
		if (!tablesExist(openedDatabase)) {
			Logger.debug("AndroidDatabaseAdapter", "copy database from asset");
			return 1;
		} else {
			activeDatabase = openedDatabase;
			PushManager.getInstance().setDatabase(activeDatabase);
		}
		return 0;
	}

	@Override
	protected Cursor rawQuery(String sql) {
		return activeDatabase.rawQuery(sql, null);
	}

	@Override
	protected Cursor rawQuery(String sql, String[] args) {
		return activeDatabase.rawQuery(sql, args);
	}

	@Override
	protected int execSql(String sql) {
		activeDatabase.execSQL(sql);
		return 0;
	}

	@Override
	protected int execSql(String sql, Object[] args) {
		activeDatabase.execSQL(sql, args);
		return 0;
	}
}
