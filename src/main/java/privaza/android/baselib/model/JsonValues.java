package privaza.android.baselib.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small readers the models' fromJson methods share.
 */
final class JsonValues {

    private JsonValues() {
    }

    /**
     * The first of the keys that holds a value, as text (numbers and booleans too). Null when none
     * does or the value is JSON null.
     */
    static String string(JSONObject json, String... keys) {
        for (String key : keys) {
            if (json.has(key) && !json.isNull(key)) {
                return String.valueOf(json.opt(key));
            }
        }
        return null;
    }

    /** Parses JSON object text; null for empty or malformed text. */
    static JSONObject object(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
