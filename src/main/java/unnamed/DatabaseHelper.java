package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This class helps open, create, and upgrade the database file.
 */
class DatabaseHelper extends SQLiteOpenHelper {

    DatabaseHelper(AssetDatabaseAdapter assetdatabaseadapter, Context context, String name, android.database.sqlite.SQLiteDatabase.CursorFactory cursorfactory, int version) {
    	super(context, name, cursorfactory, version);
    	this.adapter = assetdatabaseadapter;
    }
    
	final AssetDatabaseAdapter adapter;
	
	@Override
	public void onCreate(SQLiteDatabase sqlitedatabase) {
		Logger.debug("AndroidDatabaseAdapter", "database onCreate");
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqlitedatabase, int oldVersion, int newVersion) {
		Logger.debug("AndroidDatabaseAdapter", "database onUpgrade");
	}
}
