/*
 * Stand-in for the WebEngage SDK's Logger (com.webengage:android-sdk, not served): debug log lines.
 */
package com.webengage.sdk.android;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
