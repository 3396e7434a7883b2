/*
 * SQLiteOpenHelper whose create and upgrade callbacks only log, so no tables are created here and
 * a version increase leaves the schema as it is; it also keeps a reference to the
 * AssetDatabaseAdapter it was built for.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This class helps open, create, and upgrade the database file.
 */
class DatabaseHelper extends SQLiteOpenHelper {

    DatabaseHelper(AssetDatabaseAdapter adapter, Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    	super(context, name, factory, version);
    	this.adapter = adapter;
    }
    
	final AssetDatabaseAdapter adapter;
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.debug("AndroidDatabaseAdapter", "database onCreate");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.debug("AndroidDatabaseAdapter", "database onUpgrade");
	}
}
