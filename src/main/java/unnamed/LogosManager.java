/*
 * Finds the logo whose date range covers today by querying LogosProvider, and turns its stored
 * image into a Logo. findCurrentLogo builds a selection from today's date, reads only the first
 * matching row, and returns null when the provider gives no cursor or no rows match.
 */
package unnamed;

import android.content.ContextWrapper;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Date;

public class LogosManager {
	private static LogosManager sInstance = null;
	private static final String LOGONAME_COLUMN = "logoname";
	private static final String BEGINDATE_COLUMN = "begindate";
	private static final String ENDDATE_COLUMN = "enddate";
	private static final String LOGOCONTENTS_COLUMN = "logocontext";

	private LogosManager() {
	}

	public static LogosManager getInstance() {
		if (sInstance == null) {
			sInstance = new LogosManager();
		}
		return sInstance;
	}

	public Logo findCurrentLogo(ContextWrapper contextWrapper) {
		Logo result = null;
		String[] projection = new String[] { LOGONAME_COLUMN, BEGINDATE_COLUMN, ENDDATE_COLUMN,
				LOGOCONTENTS_COLUMN };
		// java.sql.Date.toString yields yyyy-mm-dd, so SQLite's date() can compare it; BETWEEN
		// includes both the begin and end days.
		String selection = "date('" + new Date(System.currentTimeMillis()).toString() + "') "
				+ "between date(begindate) AND date(enddate)";
		Logger.debug("EQLogosManager", "selection = " + selection);
		Cursor cursor = contextWrapper.getContentResolver().query(LogosProvider.CONTENT_URI,
				projection, selection, null, null);
		if (cursor == null) {
			return result;
		}
		if (cursor.getCount() <= 0) {
			cursor.close();
			return result;
		}
		// When several ranges overlap, the provider's default order by _id makes the lowest id
		// win.
		cursor.moveToFirst();

		String name = cursor.getString(cursor.getColumnIndex(LOGONAME_COLUMN));
		String begin = cursor.getString(cursor.getColumnIndex(BEGINDATE_COLUMN));
		String end = cursor.getString(cursor.getColumnIndex(ENDDATE_COLUMN));
		byte[] imageData = cursor.getBlob(cursor.getColumnIndex(LOGOCONTENTS_COLUMN));
		ByteArrayOutputStream tempOut = new ByteArrayOutputStream();
		try {
			tempOut.write(imageData);
		} catch (IOException e) {
			return result;
		} finally {
			// The finally block closes the cursor on both the normal and the early-return path.
			cursor.close();
		}
		// decodeStream returns null for bytes it cannot decode, and the Logo is then built with a
		// null bitmap.
		Bitmap bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(tempOut.toByteArray()));
		result = new Logo(bmp, name, begin, end);

		return result;
	}
}
