/*
 * Copies the rows of a cursor into an in-memory matrix cursor, reading each cell by its reported
 * type. Integers stay Long, floats Double and blobs byte arrays, while other types are read as
 * text.
 */
package unnamed;

import android.database.Cursor;
import android.database.MatrixCursor;

/**
 * A copy of all rows of a cursor, still readable after that cursor is closed.
 */
public class ResultCursor extends MatrixCursor {

	public ResultCursor(Cursor cursor) {
		super(cursor.getColumnNames(), cursor.getCount());
		int columns = cursor.getColumnCount();
		// Starts from the cursor's current position, so a cursor already moved past some rows
		// copies only the rest.
		while (cursor.moveToNext()) {
			Object[] row = new Object[columns];
			for (int i = 0; i < columns; i++) {
				switch (cursor.getType(i)) {
				case Cursor.FIELD_TYPE_NULL:
					row[i] = null;
					break;
				case Cursor.FIELD_TYPE_INTEGER:
					row[i] = Long.valueOf(cursor.getLong(i));
					break;
				case Cursor.FIELD_TYPE_FLOAT:
					row[i] = Double.valueOf(cursor.getDouble(i));
					break;
				case Cursor.FIELD_TYPE_BLOB:
					row[i] = cursor.getBlob(i);
					break;
				default:
					row[i] = cursor.getString(i);
					break;
				}
			}
			addRow(row);
		}
	}
}
