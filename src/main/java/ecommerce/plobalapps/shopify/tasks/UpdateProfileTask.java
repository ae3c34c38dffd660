/*
 * Changes the signed-in customer's profile on a background thread and reports the outcome through
 * a TaskReply. The constructor builds the reply from which, the messenger, the callback and a tag
 * string. start runs CustomerCalls.update on the io scheduler and routes the Customer to
 * reply.success or the thrown error to reply.failure.
 */
package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Messenger;

import com.zalvevik.app713744883.R;
import ecommerce.plobalapps.shopify.checkout.TaskReply;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.callbacks.TaskCallback;

/**
 * Changes the signed-in customer's email, names, phone and password (Storefront customerUpdate);
 * empty values are left as they are. Answers with the updated Customer, or the error message.
 */
public class UpdateProfileTask {

    private final Context context;
    private final TaskReply reply;
    private final String email;
    private final String firstName;
    private final String lastName;
    private final String phone;
    private final String password;

    public UpdateProfileTask(int which, Messenger replyMessenger, Context context, String email, String firstName,
                             String lastName, String phone, String password, TaskCallback callback) {
        this.context = context;
        // The tag string is read from resources here, so the context must be able to resolve
        // R.string.tag_update when the task is created.
        this.reply = new TaskReply(which, replyMessenger, context, callback, context.getString(R.string.tag_update));
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.password = password;
    }

    public void start() {
        // Each call to start sends a new update. The Throwable goes to reply.failure as it was
        // thrown, not through CustomerCalls.failureOf.
        Single.fromCallable(() -> CustomerCalls.update(context, email, firstName, lastName, phone, password))
                .subscribeOn(Schedulers.io())
                .subscribe(reply::success, reply::failure);
    }
}
