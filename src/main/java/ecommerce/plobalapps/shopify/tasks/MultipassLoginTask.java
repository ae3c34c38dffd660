package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.callbacks.TaskCallback;

/**
 * Signs the customer in with a Multipass token (Storefront customerAccessTokenCreateWithMultipass).
 * onTaskCompleted gets the Customer (now the SDK's current one); onTaskFailed a ResponseModel with
 * the Shopify error code (e.g. INVALID_MULTIPASS_REQUEST) and message.
 */
public class MultipassLoginTask {

    private final Context context;
    private final String multipassToken;
    private final TaskCallback callback;

    public MultipassLoginTask(Context context, String multipassToken, TaskCallback callback) {
        this.context = context;
        this.multipassToken = multipassToken;
        this.callback = callback;
    }

    public void execute() {
        final Handler main = new Handler(Looper.getMainLooper());
        Single.fromCallable(() -> CustomerCalls.loginWithMultipass(context, multipassToken))
                .subscribeOn(Schedulers.io())
                .subscribe(customer -> main.post(() -> callback.onTaskCompleted(customer)),
                        error -> main.post(() -> callback.onTaskFailed(CustomerCalls.failureOf(error))));
    }
}
