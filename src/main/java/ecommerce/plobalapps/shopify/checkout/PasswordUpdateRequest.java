package ecommerce.plobalapps.shopify.checkout;

import android.content.Context;
import android.os.Messenger;

import ecommerce.plobalapps.shopify.tasks.UpdateProfileTask;
import privaza.android.baselib.callbacks.TaskCallback;

/**
 * Changes the signed-in customer's password (and any other non-empty field) through the same
 * Storefront customerUpdate as UpdateProfileTask; the new access token replaces the old one.
 */
public class PasswordUpdateRequest {

    private final UpdateProfileTask task;

    public PasswordUpdateRequest(int which, Messenger replyMessenger, Context context, String email, String firstName,
                                 String lastName, String phone, String password, TaskCallback callback) {
        this.task = new UpdateProfileTask(which, replyMessenger, context, email, firstName, lastName, phone, password,
                callback);
    }

    public void send() {
        task.start();
    }
}
