/*
 * Runs a CheckoutRequestTask update for a checkout whose address comes from the SDK's current
 * customer. It uses the customer's address, falls back to the default address, and passes null
 * when nobody is signed in.
 */
package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.HashMap;

import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.checkout.CheckoutRequestTask;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.IntegrationsModel;

/**
 * Updates an existing checkout for the signed-in customer given by access token: a
 * CheckoutRequestTask with the customer's address that associates that token. start() runs it.
 */
public class CheckoutUpdater extends CheckoutRequestTask {

    public CheckoutUpdater(int which, Messenger replyMessenger, Context context, String accessToken, String email,
                           ArrayList<IntegrationsModel> integrations, HashMap<String, String> attributes,
                           String checkoutId, String status, TaskCallback callback) {
        // addressOfCustomer is evaluated once, while the object is being constructed, so a sign-in
        // or address change after that does not affect this task.
        super(which, replyMessenger, context, addressOfCustomer(), accessToken, email, integrations, attributes,
                checkoutId, status, callback);
    }

    public void start() {
        execute();
    }

    private static AddressModel addressOfCustomer() {
        Customer customer = SDKUtility.getCustomer();
        if (customer == null) return null;
        // A set address takes precedence over defaultAddress; null is returned only if both are
        // null.
        return customer.address != null ? customer.address : customer.defaultAddress;
    }
}
