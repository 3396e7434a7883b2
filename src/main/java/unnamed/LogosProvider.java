/*
 * Exposes the logos table from LogoDatabaseHelper's database as a content provider at CONTENT_URI.
 * sUriMatcher maps the bare logos path to DIR and logos/<number> to ITEM. ITEM operations put an
 * _id condition ahead of any caller selection. onCreate opens one writable database that every
 * operation shares. delete, insert and update notify observers of the affected URI, and query
 * registers its cursor for those notifications.
 */
package unnamed;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class LogosProvider extends ContentProvider {
	private SQLiteDatabase db;
	private LogoDatabaseHelper dbHelper;
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.evtanix.plat.android.logo/logos");
	private static final int DIR = 1;
	private static final int ITEM = 2;
	private static final UriMatcher sUriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	static {
		// "#" matches only a numeric segment, so a path like logos/abc has no match: delete,
		// update, insert and getType throw, while query treats it as the whole table.
		sUriMatcher.addURI("com.evtanix.plat.android.logo", "logos", DIR);
		sUriMatcher.addURI("com.evtanix.plat.android.logo", "logos/#", ITEM);
	}

	public LogosProvider() {
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int result = 0;
		switch (sUriMatcher.match(uri)) {
		case DIR:
			result = db.delete("logos", selection, selectionArgs);
			break;
		case ITEM:
			// Segment 0 is "logos", so index 1 is the id. For logos/7 with selection "logoname=?",
			// where becomes "_id=7 AND (logoname=?)"; the parentheses keep an OR in the caller's
			// selection from escaping the id condition.
			String id = uri.getPathSegments().get(1);
			String where = "_id=" + id
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
							+ ")" : "");
			result = db.delete("logos", where, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		// Observers are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return result;
	}

	@Override
	public String getType(Uri uri) {
		String result = null;
		switch (sUriMatcher.match(uri)) {
		case DIR:
			result = "vnd.android.cursor.dir/vnd.hexin.logos";
			break;

		case ITEM:
			result = "vnd.android.cursor.item/vnd.hexin.logos";
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Validate the requested uri
		long rowId;
		ContentValues initialValues;
		if (sUriMatcher.match(uri) != DIR) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (values != null) {
			initialValues = new ContentValues(values);
			Logger.info("LogosProviderinsert", "initialValues is not "
					+ "null");
		} else {
			// With no values, the insert has no columns and fails, which leads to the SQLException
			// below.
			initialValues = new ContentValues();
		}
		Logger.info("LogosProviderinsert", initialValues.toString());
		rowId = db.insert("logos", null, initialValues);

		// SQLiteDatabase.insert returns -1 on failure, so any non-positive id becomes an exception
		// instead of a URI.
		if (rowId > 0) {
			// The new row's URI appends the id to CONTENT_URI, e.g. row 5 gives .../logos/5.
			Uri logoUri = ContentUris.withAppendedId(CONTENT_URI, rowId);

			getContext().getContentResolver().notifyChange(logoUri, null);
			Logger.info("LogosProviderinsert", logoUri.toString());
			return logoUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		dbHelper = new LogoDatabaseHelper(getContext());
		db = dbHelper.getWritableDatabase();
		// A false return tells the system the provider could not start.
		return db != null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor;
		Logger.info("LogosProvider:query", " in Query");
		SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();

		sqLiteQueryBuilder.setTables("logos");

		switch (sUriMatcher.match(uri)) {
		case ITEM:
			// appendWhere is combined with the caller's selection using AND, so the id restriction
			// always applies.
			sqLiteQueryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		default:
			break;
		}
		String orderBy;
		// With no sort order given, rows come back in ascending _id order.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = "_id";
		} else {
			orderBy = sortOrder;
		}
		cursor = sqLiteQueryBuilder.query(db, projection, selection, selectionArgs, null, null,
				orderBy);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		// values is dereferenced before the URI is matched, so a null values argument throws
		// NullPointerException.
		Logger.info("LogosProviderupdate", values.toString());
		Logger.info("LogosProviderupdate", uri.toString());
		Logger.info("LogosProviderupdate :match", "" + sUriMatcher.match(uri));
		switch (sUriMatcher.match(uri)) {
		case DIR:
			count = db.update("logos", values, selection, selectionArgs);
			break;
		case ITEM:
			String id = uri.getPathSegments().get(1);
			Logger.info("LogosProviderupdate", id);
			// Built the same way as in delete, so a caller's selection can only narrow the
			// single-id match.
			String where = "_id=" + id
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
							+ ")" : "");
			count = db.update("logos", values, where, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
