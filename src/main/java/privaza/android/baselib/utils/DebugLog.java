package privaza.android.baselib.utils;

/** Debug log; the same as Logger.debug. */
public final class DebugLog {

    private DebugLog() {
    }

    public static void log(String tag, String message) {
        Logger.debug(tag, message);
    }
}
