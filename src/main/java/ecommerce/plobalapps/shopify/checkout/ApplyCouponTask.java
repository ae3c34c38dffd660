/*
 * Applies a discount code to the stored checkout on the io scheduler and reports the outcome
 * through TaskReply. The constructor reads the code and the remove flag from the bundle. execute
 * reads the checkout from SDKUtility and runs the blocking CheckoutMutation calls. It writes each
 * resulting checkout back with setCheckoutNew and records a CheckoutConfig whose amount comes from
 * discountOf. An error from any mutation goes to reply.failure.
 */
package ecommerce.plobalapps.shopify.checkout;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;

import java.math.BigDecimal;

import com.zalvevik.app713744883.R;
import ecommerce.plobalapps.shopify.buy3.model.Cart;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.CheckoutConfig;
import ecommerce.plobalapps.shopify.buy3.model.LineItem;
import ecommerce.plobalapps.shopify.buy3.query.FullCheckoutQuery;
import ecommerce.plobalapps.shopify.checkout.graphql.CheckoutMutation;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.callbacks.TaskCallback;

/**
 * Applies a discount code (bundle "tag_code", else "key_code") to the current checkout
 * (Storefront checkoutDiscountCodeApplyV2), stores the checkout and keeps the code with the amount
 * it takes off as the cart's config; answers with the code. An empty code re-applies the local
 * discount's code when there is one, after removing the checkout's code first when
 * "need_to_remove_discount" is set; with neither it answers "".
 */
public class ApplyCouponTask {

    private final SDKUtility utility;
    private final TaskReply reply;
    private final String code;
    private final boolean removeFirst;

    public ApplyCouponTask(int which, Messenger replyMessenger, Context context, Bundle bundle, TaskCallback callback) {
        this.utility = SDKUtility.getInstance(context);
        this.reply = new TaskReply(which, replyMessenger, context, callback, context.getString(R.string.tag_apply));
        // "tag_code" wins over "key_code", and a code missing from both becomes "". A given code
        // is trimmed, so whitespace alone also takes the empty-code path.
        String given = bundle.getString(context.getString(R.string.tag_code));
        if (given == null) {
            given = bundle.getString(context.getString(R.string.key_code));
        }
        this.code = given == null ? "" : given.trim();
        this.removeFirst = bundle.getBoolean(context.getString(R.string.need_to_remove_discount), false);
    }

    public void execute() {
        final Checkout checkout = utility.getCheckoutNew();
        // Without a stored checkout, nothing is sent and the reply fails at once.
        if (checkout == null) {
            reply.failure("no checkout");
            return;
        }
        Single.fromCallable(() -> {
            CheckoutMutation mutation = new CheckoutMutation(SDKUtility.getNoCacheGraphClient());
            Checkout current = checkout;
            String wanted = code;
            if (TextUtils.isEmpty(wanted)) {
                if (removeFirst) {
                    // The removal is stored and the cart's config cleared before the local
                    // discount is looked up. If the later apply call fails, the checkout stays
                    // without its old code.
                    current = mutation.removeDiscount(current.id, new FullCheckoutQuery()).blockingGet();
                    utility.setCheckoutNew(current);
                    Cart.setConfig(null);
                }
                CheckoutConfig local = utility.getLocalDiscount();
                // The local discount's description serves as the code to re-apply. With no local
                // discount or no description, the task answers "" without applying anything.
                wanted = local == null || local.description == null ? "" : local.description;
                if (TextUtils.isEmpty(wanted)) {
                    return "";
                }
            }
            Checkout updated = mutation.applyDiscount(current.id, wanted, new FullCheckoutQuery()).blockingGet();
            utility.setCheckoutNew(updated);
            // The config holds the total taken off as plain text; for example, allocations of 5.00
            // and 2.50 are stored as "7.50".
            Cart.setConfig(new CheckoutConfig(discountOf(updated).toPlainString(), true, wanted));
            return wanted;
        }).subscribeOn(Schedulers.io()).subscribe(reply::success, reply::failure);
    }

    /** What the codes take off: the line items' allocations plus the shipping ones. */
    static BigDecimal discountOf(Checkout checkout) {
        // Sums every allocation on every line item and on shipping, skipping null lists, so a
        // checkout without discounts gives 0.
        BigDecimal total = BigDecimal.ZERO;
        if (checkout.lineItems != null) {
            for (LineItem item : checkout.lineItems) {
                if (item.discountLineItems == null) continue;
                for (Checkout.DiscountAllocation allocation : item.discountLineItems) {
                    total = total.add(amount(allocation.amount));
                }
            }
        }
        if (checkout.discountAllocationShipping != null) {
            for (Checkout.DiscountAllocation allocation : checkout.discountAllocationShipping) {
                total = total.add(amount(allocation.amount));
            }
        }
        return total;
    }

    private static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text);
        } catch (Exception e) {
            // A null or unparsable amount counts as zero instead of failing the whole sum.
            return BigDecimal.ZERO;
        }
    }
}
