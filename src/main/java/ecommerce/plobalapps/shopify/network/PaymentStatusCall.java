package ecommerce.plobalapps.shopify.network;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.callbacks.TaskCallback;

/**
 * Waits for a checkout payment (Storefront Payment, by id) to be processed: reads it until it
 * is ready (up to 20 times, a second apart). Ready without an error message completes the
 * callback with the payment id; an error message, or never ready, fails it with the message.
 */
public class PaymentStatusCall {

    private static final int ATTEMPTS = 20;

    private final Context context;
    private final String paymentId;
    private final String title;
    private final TaskCallback callback;

    public PaymentStatusCall(Context context, String paymentId, String title, TaskCallback callback) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.paymentId = paymentId;
        this.title = title;
        this.callback = callback;
    }

    public void start() {
        Single.fromCallable(this::waitForPayment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(error -> {
                    if (error.isEmpty()) {
                        callback.onTaskCompleted(paymentId);
                    } else {
                        callback.onTaskFailed(error);
                    }
                }, e -> callback.onTaskFailed(e.getMessage() == null ? title : e.getMessage()));
    }

    /** "" when the payment went through, else the reason. */
    private String waitForPayment() throws Exception {
        SDKUtility.getInstance(context);
        String query = "query($id: ID!) { node(id: $id) { ... on Payment { id ready errorMessage } } }";
        JSONObject variables = new JSONObject().put("id", paymentId);
        for (int i = 0; i < ATTEMPTS; i++) {
            JSONObject payment = SDKUtility.getNoCacheGraphClient().queryGraph(query, variables).optJSONObject("node");
            if (payment == null) {
                return "no payment " + paymentId;
            }
            if (payment.optBoolean("ready")) {
                String error = payment.isNull("errorMessage") ? "" : payment.optString("errorMessage");
                return TextUtils.isEmpty(error) ? "" : error;
            }
            Thread.sleep(1000);
        }
        return "payment not processed";
    }
}
