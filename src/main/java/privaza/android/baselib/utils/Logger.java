/*
 * Wraps android.util.Log with methods that accept null: each turns its tag and message into text
 * with String.valueOf, so a null arrives as "null" instead of reaching Log, then writes one line
 * at the level the method's name gives.
 */
package privaza.android.baselib.utils;

import android.util.Log;

/** The SDK's log: every call goes to logcat under the given tag. */
public final class Logger {

    private Logger() {
    }

    /**
     * log, debug, d, debugLog and logDebug all write at debug level; only info, warn and error use
     * another level.
     */
    public static void log(String tag, String message) {
        Log.d(String.valueOf(tag), String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(String.valueOf(tag), String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(String.valueOf(tag), String.valueOf(message));
    }

    public static void debugLog(String tag, String message) {
        Log.d(String.valueOf(tag), String.valueOf(message));
    }

    public static void logDebug(String tag, String message) {
        Log.d(String.valueOf(tag), String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(String.valueOf(tag), String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        Log.w(String.valueOf(tag), String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(String.valueOf(tag), String.valueOf(message));
    }
}
