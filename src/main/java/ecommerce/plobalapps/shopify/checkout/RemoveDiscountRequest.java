/*
 * Clears the discount on the stored checkout away from the main thread and reports the outcome
 * through a TaskReply. A missing checkout fails at once with no network call. Otherwise the
 * mutation runs on an io thread, and only after it succeeds are the stored checkout replaced and
 * the local discount and cart config cleared.
 */
package ecommerce.plobalapps.shopify.checkout;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import com.zalvevik.app713744883.R;
import ecommerce.plobalapps.shopify.buy3.model.Cart;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.query.FullCheckoutQuery;
import ecommerce.plobalapps.shopify.checkout.graphql.CheckoutMutation;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.callbacks.TaskCallback;

/**
 * Removes the discount code from the current checkout (Storefront checkoutDiscountCodeRemove),
 * stores the checkout, forgets the cart's and the local discount and answers with the checkout.
 */
public class RemoveDiscountRequest {

    private final SDKUtility utility;
    private final TaskReply reply;

    /**
     * which becomes the Message what code of any reply; bundle is not read.
     */
    public RemoveDiscountRequest(int which, Messenger replyMessenger, Context context, Bundle bundle,
                                 TaskCallback callback) {
        this.utility = SDKUtility.getInstance(context);
        this.reply = new TaskReply(which, replyMessenger, context, callback, context.getString(R.string.remove));
    }

    public void fetch() {
        final Checkout checkout = utility.getCheckoutNew();
        if (checkout == null) {
            reply.failure("no checkout");
            return;
        }
        Single.fromCallable(() -> {
            Checkout updated = new CheckoutMutation(SDKUtility.getNoCacheGraphClient())
                    .removeDiscount(checkout.id, new FullCheckoutQuery()).blockingGet();
            utility.setCheckoutNew(updated);
            utility.setLocalDiscount(null);
            Cart.setConfig(null);
            return updated;
        }).subscribeOn(Schedulers.io()).subscribe(reply::success, reply::failure);
    }
}
