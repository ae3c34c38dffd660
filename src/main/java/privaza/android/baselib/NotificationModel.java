package privaza.android.baselib;

import java.io.Serializable;
import org.json.JSONObject;

/**
 * One notification of the inbox: what it says, its image and what a tap opens (type and value:
 * "collections" with a collection id, "products" with a product id, "feature_link" with a feature
 * id, a web address …). The list adapter also uses bare models of type "footer_loader" and
 * "footer_message" as footer rows.
 */
public class NotificationModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    /** Id of the notification, the paging cursor of the list. */
    private String notificationId;
    private String title;
    private String message;
    private String image_url;
    private String type;
    private String value;
    /** When it was sent, in epoch milliseconds; 0 when not known. */
    private long timestamp;

    public NotificationModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Reads a notification object. Keys: id, notification_id (or id), title, message (or body),
     * image_url (or image), type, value and timestamp (or created_at), a number.
     */
    public static NotificationModel fromJson(JSONObject json) {
        NotificationModel model = new NotificationModel();
        model.id = string(json, "id");
        model.notificationId = string(json, "notification_id");
        if (model.notificationId == null) {
            model.notificationId = model.id;
        }
        model.title = string(json, "title");
        model.message = string(json, "message");
        if (model.message == null) {
            model.message = string(json, "body");
        }
        model.image_url = string(json, "image_url");
        if (model.image_url == null) {
            model.image_url = string(json, "image");
        }
        model.type = string(json, "type");
        model.value = string(json, "value");
        model.timestamp = json.optLong("timestamp", json.optLong("created_at", 0L));
        return model;
    }

    private static String string(JSONObject json, String key) {
        return json.has(key) && !json.isNull(key) ? String.valueOf(json.opt(key)) : null;
    }
}
