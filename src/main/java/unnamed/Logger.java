/*
 * Thin static wrappers over android.util.Log, with several pairs of names writing at the same
 * level.
 */
package unnamed;

import android.util.Log;

/**
 * The application's one logger: each call goes to android.util.Log under the given tag.
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void trace(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Logs at info level, the same as info.
     */
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * With an exception the level is warning, not info, and the stack trace is logged too.
     */
    public static void log(String tag, String msg, Exception e) {
        Log.w(tag, msg, e);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Logs the message and the exception's stack trace at error level.
     */
    public static void error(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }
}
