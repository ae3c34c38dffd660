/*
 * Stand-in for CleverTap's CTInboxMessage (clevertap-android-sdk): one app-inbox message, built from
 * the inbox JSON (keys id, wzrk_id, date, wzrk_ttl, isRead, tags, msg {type, bg, orientation,
 * content [{title {text}, message {text}, media {url}, action {url {android {text}}}}], custom_kv},
 * wzrkParams). getData() is that JSON; title, body, image and action come from the first content
 * entry.
 */
package com.clevertap.android.sdk.inbox;

import org.json.JSONArray;
import org.json.JSONObject;

public class CTInboxMessage {
    private final JSONObject data;
    private final String messageId;
    private final CTMessageType type;
    private final String title;
    private final String body;
    private final String imageUrl;
    private final String actionUrl;
    private final JSONObject customData;
    private volatile boolean read;

    /**
     * Reads only id, isRead and msg; the other keys (date, wzrk_ttl, tags, wzrkParams) stay only
     * in getData(), whereas CleverTap's class also parses them for its own getters.
     */
    public CTInboxMessage(JSONObject data) {
        this.data = data == null ? new JSONObject() : data;
        this.messageId = this.data.optString("id", null);
        this.read = this.data.optBoolean("isRead", false);
        JSONObject msg = this.data.optJSONObject("msg");
        this.type = msg == null ? null : CTMessageType.fromString(msg.optString("type"));
        JSONObject first = null;
        JSONArray content = msg == null ? null : msg.optJSONArray("content");
        if (content != null && content.length() > 0) first = content.optJSONObject(0);
        this.title = text(first, "title");
        this.body = text(first, "message");
        JSONObject media = first == null ? null : first.optJSONObject("media");
        this.imageUrl = media == null ? null : media.optString("url", null);
        this.actionUrl = actionUrl(first);
        JSONObject custom = msg == null ? null : msg.optJSONObject("custom_kv");
        this.customData = custom != null ? custom : new JSONObject();
    }

    private static String text(JSONObject content, String key) {
        JSONObject part = content == null ? null : content.optJSONObject(key);
        return part == null ? null : part.optString("text", null);
    }

    private static String actionUrl(JSONObject content) {
        JSONObject action = content == null ? null : content.optJSONObject("action");
        JSONObject url = action == null ? null : action.optJSONObject("url");
        JSONObject android = url == null ? null : url.optJSONObject("android");
        return android == null ? null : android.optString("text", null);
    }

    public JSONObject getData() {
        return data;
    }

    public String getMessageId() {
        return messageId;
    }

    public CTMessageType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    public boolean isRead() {
        return read;
    }

    /** Stand-in only: set by CleverTapAPI.markReadInboxMessage. */
    public void setRead(boolean read) {
        this.read = read;
    }
}
