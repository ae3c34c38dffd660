package com.zalvevik.app713744883.checkout;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's preferences file (named after the package), as a shared instance. */
public class AppPreferences {

    private static AppPreferences instance;

    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /** The stored details (a JSON string) of the feature with this key, or "" when none. */
    public String getFeatureDetails(String key) {
        return preferences.getString(key, "");
    }
}
