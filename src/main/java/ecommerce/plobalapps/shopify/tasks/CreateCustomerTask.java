package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.callbacks.TaskCallback;

/**
 * Creates the customer's account (Storefront customerCreate) and signs the new customer in.
 * onTaskCompleted gets the Customer; onTaskFailed a ResponseModel with the Shopify error code
 * (TAKEN, INVALID …) and message.
 */
public class CreateCustomerTask {

    private final Context context;
    private final TaskCallback callback;

    public CreateCustomerTask(int which, Messenger replyMessenger, Context context, Bundle bundle,
                              TaskCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void execute(String firstName, String lastName, String email, String password, String phone) {
        final Handler main = new Handler(Looper.getMainLooper());
        Single.fromCallable(() -> {
            CustomerCalls.create(firstName, lastName, email, password, phone);
            return CustomerCalls.login(context, email, password);
        }).subscribeOn(Schedulers.io())
                .subscribe(customer -> main.post(() -> callback.onTaskCompleted(customer)),
                        error -> main.post(() -> callback.onTaskFailed(CustomerCalls.failureOf(error))));
    }
}
