package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single values of a private SharedPreferences file named by the caller.
 */
public class PrefsUtil {

	public static int getInt(Context context, String file, String key, int def) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, def);
	}

	/**
	 * @return the stored value, or null when the key was never written
	 */
	public static String getString(Context context, String file, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void putString(Context context, String file, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}
}
