package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Messenger;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.checkout.CreateCheckoutTask;
import privaza.android.baselib.callbacks.TaskCallback;

/** Loads the device's cart into a Storefront checkout again (a CreateCheckoutTask); start() runs it. */
public class CartLoader extends CreateCheckoutTask {

    public CartLoader(int which, Messenger replyMessenger, Context context, JSONObject orderAttributes,
                      boolean keepCheckout, String note, TaskCallback callback) {
        super(which, replyMessenger, context, orderAttributes, keepCheckout, note, callback);
    }

    public void start() {
        execute();
    }
}
