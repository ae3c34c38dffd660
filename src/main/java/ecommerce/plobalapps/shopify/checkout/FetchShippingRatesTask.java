package ecommerce.plobalapps.shopify.checkout;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.List;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.query.ShippingCheckoutQuery;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.callbacks.TaskCallback;

/**
 * Reads the available shipping rates of the current checkout (waiting while Shopify computes them),
 * stores the refreshed checkout and answers with the List of Checkout.ShippingRate. One caller
 * names the start call fetch(); the canonical one is start().
 */
public class FetchShippingRatesTask {

    private final Context context;
    private final TaskReply reply;

    public FetchShippingRatesTask(int which, Messenger replyMessenger, Context context, String tag, Bundle bundle,
                                  TaskCallback callback) {
        this.context = context;
        this.reply = new TaskReply(which, replyMessenger, context, callback, tag);
    }

    public void start() {
        final SDKUtility utility = SDKUtility.getInstance(context);
        final Checkout current = utility.getCheckoutNew();
        if (current == null) {
            reply.failure((String) null);
            return;
        }
        Single.fromCallable(() -> CheckoutCalls.fetchWithRates(SDKUtility.getNoCacheGraphClient(), current.id,
                        new ShippingCheckoutQuery()))
                .subscribeOn(Schedulers.io())
                .subscribe(checkout -> {
                    utility.setCheckoutNew(checkout);
                    List<Checkout.ShippingRate> rates = checkout.shippingRates == null
                            ? new ArrayList<>() : new ArrayList<>(checkout.shippingRates.shippingRates);
                    reply.success(rates);
                }, error -> reply.failure(error));
    }
}
