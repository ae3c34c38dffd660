/*
 * Delivers a task's outcome on the main looper, whichever thread calls it. success and failure
 * each post to the main Handler, then hand the result to the callback when there is one, or else
 * build a Bundle for send. send stamps the reply tag unless the Bundle already has a TAG. It
 * silently drops the reply when there is no Messenger or delivery throws.
 */
package ecommerce.plobalapps.shopify.checkout;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Iterator;

import com.zalvevik.app713744883.R;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.network.NetworkChecker;

/**
 * How the SDK's tasks answer, on the main thread: through the TaskCallback when one is given,
 * otherwise as a Message to the reply Messenger with the request code as what, the TAG, the
 * REQUEST_STATUS and the result (key "result", when Serializable; a JSONObject's values as strings
 * under its own keys, e.g. the order status's title and order_id) or the error message.
 */
public final class TaskReply {

    private final int what;
    private final Messenger replyMessenger;
    private final Context context;
    private final TaskCallback callback;
    private final String tag;
    /**
     * Bound to the main looper, so io-thread subscribers reach the callback on the UI thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public TaskReply(int what, Messenger replyMessenger, Context context, TaskCallback callback, String tag) {
        this.what = what;
        this.replyMessenger = replyMessenger;
        this.context = context;
        this.callback = callback;
        this.tag = tag;
    }

    public void success(final Object result) {
        main.post(() -> {
            if (callback != null) {
                callback.onTaskCompleted(result);
                return;
            }
            Bundle bundle = new Bundle();
            // Bundle is tested first. A String or other Serializable goes under "result". A
            // JSONObject is copied key by key as strings. Any other type sends only
            // REQUEST_STATUS.
            if (result instanceof Bundle) {
                bundle.putAll((Bundle) result);
            } else if (result instanceof Serializable) {
                bundle.putSerializable("result", (Serializable) result);
            } else if (result instanceof JSONObject) {
                for (Iterator<String> keys = ((JSONObject) result).keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    bundle.putString(key, ((JSONObject) result).optString(key));
                }
            }
            // Set after putAll, so it overrides any REQUEST_STATUS carried in a Bundle result.
            bundle.putBoolean("REQUEST_STATUS", true);
            send(bundle);
        });
    }

    public void failure(Throwable error) {
        // A null throwable or null message falls to the default error text.
        failure(error == null ? null : error.getMessage());
    }

    public void failure(final String error) {
        main.post(() -> {
            String message = TextUtils.isEmpty(error) ? context.getString(R.string.msg_default_error) : error;
            // The generic request-failed text is replaced by a connected or no-internet message,
            // based on connectivity when the post runs.
            if (message.equalsIgnoreCase(context.getString(R.string.msg_request_failed))) {
                message = NetworkChecker.getInstance(context).isConnected()
                        ? context.getString(R.string.msg_connected_error)
                        : context.getString(R.string.msg_no_internet);
            }
            if (callback != null) {
                callback.onTaskFailed(message);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString(context.getString(R.string.key_error_message), message);
            bundle.putBoolean("REQUEST_STATUS", false);
            send(bundle);
        });
    }

    private void send(Bundle bundle) {
        if (replyMessenger == null) {
            return;
        }
        try {
            // A TAG already in the Bundle, such as a next-page token, is kept; the reply tag only
            // fills a gap.
            if (!bundle.containsKey("TAG")) {
                bundle.putString("TAG", tag);
            }
            // The reply code becomes what; there is no target Handler because the Messenger
            // carries it.
            Message message = Message.obtain(null, what);
            message.setData(bundle);
            replyMessenger.send(message);
        } catch (Exception ignored) {
        }
    }
}
