package com.zalvevik.app713744883.checkout;

import privaza.android.baselib.utils.Logger;

/**
 * The app's trail of screen steps ("PLPg-onCreate", "HomPg-..."). Each step goes to the SDK log
 * under one tag, so a run's trail can be read in order.
 */
public final class AppLogger {

    public static final String TAG = "AppTrail";

    private AppLogger() {
    }

    public static void log(String message) {
        Logger.debug(TAG, message);
    }

    /** A step that is also an event, written the same way. */
    public static void logEvent(String event) {
        Logger.debug(TAG, "event " + event);
    }
}
