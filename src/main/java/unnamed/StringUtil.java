package unnamed;

import java.util.regex.Pattern;

public class StringUtil {

	private static final Pattern EMAIL = Pattern
			.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");

	public static boolean isEmail(String text) {
		return text != null && EMAIL.matcher(text).matches();
	}

	/**
	 * Splits text at each occurrence of sep, taken literally. Trailing empty parts are dropped,
	 * as String.split does; a null text gives null.
	 */
	public static String[] split(String text, String sep) {
		if (text == null) {
			return null;
		}
		return text.split(Pattern.quote(sep));
	}
}
