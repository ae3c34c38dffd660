package com.zalvevik.app713744883.activities;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.HashMap;

import privaza.android.baselib.utils.Analytics;

/** Hands the card payment screen's events to the SDK's analytics. */
public final class AnalyticsManager {

    private AnalyticsManager() {
    }

    /** An event with its macros (platform, customer …) and its properties. */
    public static void trackEvent(HashMap<String, Object> macros, JSONObject event) {
        Analytics.getInstance(null).track(macros, event);
    }

    /** A Facebook app event (e.g. fb_mobile_add_payment_info) with its value; -1 for none. */
    public static void logFacebookEvent(String name, double value, Bundle params) {
        Bundle event = params == null ? new Bundle() : new Bundle(params);
        if (value >= 0) {
            event.putDouble("_valueToSum", value);
        }
        Analytics.getInstance(null).logEvent(name, event);
    }
}
