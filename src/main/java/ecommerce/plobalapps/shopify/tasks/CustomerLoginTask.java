package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.callbacks.TaskCallback;

/**
 * Signs the customer in with email and password. onTaskCompleted gets the Customer (now the
 * SDK's current one); onTaskFailed a ResponseModel with the Shopify error code and message.
 */
public class CustomerLoginTask {

    private final Context context;
    private final String email;
    private final String password;
    private final TaskCallback callback;

    public CustomerLoginTask(int which, Messenger replyMessenger, Context context, String email, String password,
                             TaskCallback callback) {
        this.context = context;
        this.email = email;
        this.password = password;
        this.callback = callback;
    }

    public void execute() {
        final Handler main = new Handler(Looper.getMainLooper());
        Single.fromCallable(() -> CustomerCalls.login(context, email, password))
                .subscribeOn(Schedulers.io())
                .subscribe(customer -> main.post(() -> callback.onTaskCompleted(customer)),
                        error -> main.post(() -> callback.onTaskFailed(CustomerCalls.failureOf(error))));
    }
}
