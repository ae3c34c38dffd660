package ecommerce.plobalapps.shopify.data.notifications;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.network.ServerCall;
import io.reactivex.Observable;
import privaza.android.baselib.NotificationModel;

/**
 * A page of the app's pull notifications from the maker's server:
 * GET {base}notifications?last_id={id of the last one shown, "" for the first page}[&source=…].
 * The answer is {"notifications": [notification…]} (or the array itself); an empty page ends paging.
 */
public class NotificationsRequest {

    private final Context context;
    private final String source;

    public NotificationsRequest(Context context, String source) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.source = source;
    }

    public Observable<ArrayList<NotificationModel>> getNotifications(String lastNotificationId) {
        return Observable.fromCallable(() -> {
            JSONObject query = new JSONObject();
            query.put("last_id", lastNotificationId == null ? "" : lastNotificationId);
            if (!TextUtils.isEmpty(source)) query.put("source", source);
            String text = ServerCall.get(context, "notifications", query).trim();
            JSONArray array = text.startsWith("[") ? new JSONArray(text)
                    : new JSONObject(text.isEmpty() ? "{}" : text).optJSONArray("notifications");
            ArrayList<NotificationModel> notifications = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) notifications.add(NotificationModel.fromJson(json));
            }
            return notifications;
        });
    }
}
