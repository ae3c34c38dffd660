/*
 * Applies one gift card code to SDKUtility's new checkout through GiftCardMutation on the io
 * scheduler, and saves the updated checkout in SDKUtility.
 */
package ecommerce.plobalapps.shopify.checkout;

import android.content.Context;

import java.util.Collections;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.query.FullCheckoutQuery;
import ecommerce.plobalapps.shopify.buy3.query.ShippingCheckoutQuery;
import ecommerce.plobalapps.shopify.checkout.graphql.GiftCardMutation;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Applies a gift card code to the current checkout (Storefront checkoutGiftCardsAppend), stores
 * the checkout it answers with and emits the code. Without a checkout it fails.
 */
public class GiftCardApplier {

    private final SDKUtility utility;

    public GiftCardApplier(Context context) {
        this.utility = SDKUtility.getInstance(context);
    }

    public Observable<String> applyGiftCard(final String code) {
        return Observable.fromCallable(() -> {
            // The checkout is read at subscription time, not at construction, so a checkout stored
            // in between is used.
            Checkout checkout = utility.getCheckoutNew();
            if (checkout == null) {
                throw new IllegalStateException("no checkout");
            }
            // ShippingCheckoutQuery is chosen when no shipping line is set, and FullCheckoutQuery
            // otherwise. blockingGet waits for the mutation inside the io-thread callable.
            Checkout updated = new GiftCardMutation(SDKUtility.getNoCacheGraphClient())
                    .applyGiftCards(checkout.id, Collections.singletonList(code),
                            checkout.shippingLine == null ? new ShippingCheckoutQuery() : new FullCheckoutQuery())
                    .blockingGet();
            // The updated checkout is stored before the code is emitted.
            utility.setCheckoutNew(updated);
            return code;
        }).subscribeOn(Schedulers.io());
    }
}
