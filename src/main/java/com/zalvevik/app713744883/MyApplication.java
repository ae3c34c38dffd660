package com.zalvevik.app713744883;

import android.app.Activity;
import android.app.Application;

/** The app's Application: the instance the app's classes reach without a Context of their own. */
public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Opens the store's own login screen when one is configured and tells whether it did. This
     * app configures none, so callers show the app's LoginActivity.
     */
    public boolean openCustomLogin(Activity activity) {
        return false;
    }
}
