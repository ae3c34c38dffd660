package privaza.android.baselib.utils;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's analytics events. Each event is written to the log and kept in the list of this
 * run's events (events()), where a test can read it.
 */
public class Analytics {

    private static Analytics instance;

    private final List<String> events = new ArrayList<>();

    private Analytics() {
    }

    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder(String.valueOf(name));
        if (params != null) {
            for (String key : params.keySet()) {
                text.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        record(text.toString());
    }

    public void logMapEvent(String name, Map<String, Object> params) {
        record(name + (params == null ? "" : " " + params));
    }

    /** A user's traits and an event's properties, as the maker's tracking takes them. */
    public void track(Map<String, Object> traits, JSONObject properties) {
        record("track " + (traits == null ? "{}" : traits) + " " + (properties == null ? "{}" : properties));
    }

    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    private synchronized void record(String event) {
        events.add(event);
        Logger.debug("Analytics", event);
    }
}
