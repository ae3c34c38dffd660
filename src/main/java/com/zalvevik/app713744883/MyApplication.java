package com.zalvevik.app713744883;

import android.app.Activity;
import android.app.Application;
import com.facebook.FacebookSdk;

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
        // The store's Facebook app id (the Facebook SDK's facebook_app_id) turns Facebook on.
        if (!getString(R.string.facebook_app_id).isEmpty()) {
            FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
            FacebookSdk.sdkInitialize(this);
        }
    }

    /**
     * Opens the store's own login screen when one is configured and tells whether it did. This
     * app configures none, so callers show the app's LoginActivity.
     */
    public boolean openCustomLogin(Activity activity) {
        return false;
    }
}
