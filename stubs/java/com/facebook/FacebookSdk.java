/*
 * Stand-in for the Facebook SDK's FacebookSdk (facebook-core; a vendor's service, not run here).
 * It counts as initialised once sdkInitialize has been called (the app does so at start when it has
 * a Facebook app id); the SDK's activity results use request codes from 0xface on.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static final int DEFAULT_CALLBACK_REQUEST_CODE_OFFSET = 0xface;
    /** Request codes [offset, offset + 100) belong to the SDK. */
    private static final int MAX_REQUEST_CODE_RANGE = 100;

    private static volatile boolean initialized;
    private static volatile String applicationId;
    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        if (context == null) throw new IllegalArgumentException("context must not be null");
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static int getCallbackRequestCodeOffset() {
        return DEFAULT_CALLBACK_REQUEST_CODE_OFFSET;
    }

    public static boolean isFacebookRequestCode(int requestCode) {
        return requestCode >= DEFAULT_CALLBACK_REQUEST_CODE_OFFSET
                && requestCode < DEFAULT_CALLBACK_REQUEST_CODE_OFFSET + MAX_REQUEST_CODE_RANGE;
    }

}
