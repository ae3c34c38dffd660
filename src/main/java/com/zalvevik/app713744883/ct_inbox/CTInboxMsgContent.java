package com.zalvevik.app713744883.ct_inbox;

import org.json.JSONObject;

/**
 * One content entry of an inbox message ("msg.content[i]"): title, message, media, and the
 * action with its link buttons, in CleverTap's inbox JSON.
 */
public class CTInboxMsgContent {

    private String title;
    private String message;
    private String media;
    private String actionUrl;
    private JSONObject json;

    public CTInboxMsgContent initWithJSON(JSONObject content) {
        json = content;
        title = text(content.optJSONObject("title"));
        message = text(content.optJSONObject("message"));
        JSONObject mediaObject = content.optJSONObject("media");
        media = mediaObject == null ? null : mediaObject.optString("url", null);
        JSONObject action = content.optJSONObject("action");
        actionUrl = action == null ? null : androidUrl(action.optJSONObject("url"));
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getMedia() {
        return media;
    }

    /** The link the whole message opens; null when it has none. */
    public String getActionUrl() {
        return actionUrl;
    }

    public JSONObject getJson() {
        return json;
    }

    /** A link button's type ("url", "copy" …); "" when it has none. */
    public String getLinkType(JSONObject link) {
        return link == null ? "" : link.optString("type", "");
    }

    /** A link button's Android URL; null when it has none. */
    public String getLinkUrl(JSONObject link) {
        return link == null ? null : androidUrl(link.optJSONObject("url"));
    }

    private static String text(JSONObject object) {
        return object == null ? null : object.optString("text", null);
    }

    private static String androidUrl(JSONObject url) {
        if (url == null) {
            return null;
        }
        JSONObject android = url.optJSONObject("android");
        String link = android == null ? null : android.optString("text", null);
        return link == null || link.isEmpty() ? null : link;
    }
}
