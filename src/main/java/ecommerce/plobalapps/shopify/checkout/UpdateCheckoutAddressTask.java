package ecommerce.plobalapps.shopify.checkout;

import android.content.Context;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.HashMap;

import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.IntegrationsModel;

/**
 * The cart screen's update of an existing checkout with the customer's address after the payment
 * choice: a CheckoutRequestTask (status "Y" sends lines, address and attributes again).
 */
public class UpdateCheckoutAddressTask extends CheckoutRequestTask {

    public UpdateCheckoutAddressTask(int which, Messenger replyMessenger, Context context, AddressModel address,
                                     String email, ArrayList<IntegrationsModel> integrations,
                                     HashMap<String, String> attributes, String checkoutId, String status,
                                     TaskCallback callback) {
        super(which, replyMessenger, context, address, email, integrations, attributes, checkoutId, status, callback);
    }
}
