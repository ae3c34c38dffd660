/*
 * Holds one inbox message as values set once in the constructor, which the inbox list reads
 * through getters. The contents and tags lists are never null, because a null argument is replaced
 * by an empty list, so callers can test isEmpty without a null check. The lists and JSON objects
 * are the ones passed in, not copies. Changes made through the getters therefore show in this
 * message.
 */
package com.zalvevik.app713744883.ct_inbox;

import org.json.JSONObject;

import java.util.ArrayList;

/** An inbox message as the inbox screen lists it, read from a CleverTap inbox message. */
public class CTInboxMsg {

    private final String actionUrl;
    private final String bgColor;
    private final String body;
    private final String campaignId;
    private final JSONObject customData;
    private final JSONObject data;
    /**
     * InboxAdapter reads this as seconds since the epoch; a value of 0 or less hides the time in
     * the row.
     */
    private final long date;
    private final long expires;
    private final String imageUrl;
    /**
     * Kept in the order given; InboxAdapter shows only the first entry.
     */
    private final ArrayList<CTInboxMsgContent> contents;
    private final boolean isRead;
    private final String messageId;
    private final String orientation;
    private final ArrayList<String> tags;
    private final String title;
    private final String type;
    private final JSONObject wzrkParams;

    public CTInboxMsg(String actionUrl, String bgColor, String body, String campaignId, JSONObject customData,
                      JSONObject data, long date, long expires, String imageUrl, ArrayList<CTInboxMsgContent> contents,
                      boolean isRead, String messageId, String orientation, ArrayList<String> tags, String title,
                      String type, JSONObject wzrkParams) {
        this.actionUrl = actionUrl;
        this.bgColor = bgColor;
        this.body = body;
        this.campaignId = campaignId;
        this.customData = customData;
        this.data = data;
        this.date = date;
        this.expires = expires;
        this.imageUrl = imageUrl;
        // An empty list here makes InboxAdapter fall back to the message's own title, body and
        // image URL.
        this.contents = contents == null ? new ArrayList<>() : contents;
        this.isRead = isRead;
        this.messageId = messageId;
        this.orientation = orientation;
        this.tags = tags == null ? new ArrayList<>() : tags;
        this.title = title;
        this.type = type;
        this.wzrkParams = wzrkParams;
    }

    public String getActionUrl() { return actionUrl; }
    public String getBgColor() { return bgColor; }
    public String getBody() { return body; }
    public String getCampaignId() { return campaignId; }
    public JSONObject getCustomData() { return customData; }
    public JSONObject getData() { return data; }
    public long getDate() { return date; }
    public long getExpires() { return expires; }
    public String getImageUrl() { return imageUrl; }
    public ArrayList<CTInboxMsgContent> getContents() { return contents; }
    public boolean isRead() { return isRead; }
    public String getMessageId() { return messageId; }
    public String getOrientation() { return orientation; }
    public ArrayList<String> getTags() { return tags; }
    public String getTitle() { return title; }
    public String getType() { return type; }
    /** The message's wzrk_* tracking keys; null when the message had none. */
    public JSONObject getWzrkParams() { return wzrkParams; }
}
