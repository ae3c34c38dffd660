package ecommerce.plobalapps.shopify.checkout;

import android.content.Context;
import android.os.Messenger;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import privaza.android.baselib.callbacks.TaskCallback;

/**
 * Creates the Storefront checkout of the device's cart (a CheckoutRequestTask without a checkout
 * id) with the given order attributes ({key: value}, may be null) and note; with keepCheckout and
 * a stored checkout, that checkout's lines are replaced instead. Stores and answers with it.
 */
public class CreateCheckoutTask extends CheckoutRequestTask {

    public CreateCheckoutTask(int which, Messenger replyMessenger, Context context, JSONObject orderAttributes,
                              boolean keepCheckout, String note, TaskCallback callback) {
        super(which, replyMessenger, context, null, null, "", null, attributesOf(orderAttributes),
                keepCheckout ? storedId(context) : "", "Y", callback);
        this.givenNote = note;
    }

    private static String storedId(Context context) {
        Checkout checkout = SDKUtility.getInstance(context).getCheckoutNew();
        return checkout == null ? "" : checkout.id;
    }

    private static HashMap<String, String> attributesOf(JSONObject json) {
        HashMap<String, String> attributes = new HashMap<>();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                attributes.put(key, json.optString(key));
            }
        }
        return attributes;
    }
}
