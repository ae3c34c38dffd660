/*
 * Stand-in for CleverTap's Logger (clevertap-android-sdk): debug and verbose log lines under the
 * "CleverTap" tag.
 */
package com.clevertap.android.sdk;

import android.util.Log;

public final class Logger {
    private static final String TAG = "CleverTap";

    private Logger() {
    }

    /**
     * Always logs, unlike CleverTap's Logger, which first checks the debug level.
     */
    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void d(String suffix, String message) {
        Log.d(TAG + ":" + suffix, String.valueOf(message));
    }

    public static void v(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    public static void v(String suffix, String message) {
        Log.v(TAG + ":" + suffix, String.valueOf(message));
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
