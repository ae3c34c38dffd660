package ecommerce.plobalapps.shopify.data.coupon;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.CheckoutConfig;
import ecommerce.plobalapps.shopify.buy3.model.CheckoutException;
import ecommerce.plobalapps.shopify.buy3.model.LineItem;
import ecommerce.plobalapps.shopify.buy3.query.FullCheckoutQuery;
import ecommerce.plobalapps.shopify.buy3.query.ShippingCheckoutQuery;
import ecommerce.plobalapps.shopify.checkout.graphql.CheckoutMutation;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.core.checkout.FastCheckoutManager;
import io.reactivex.Observable;

/**
 * Applies a discount code to the cart's checkout (checkoutDiscountCodeApplyV2; the checkout is
 * made from the cart first when there is none). Emits the discount as the SDK keeps it
 * (SDKUtility's local discount): name = the amount taken off, active, description = the code.
 * A code that takes nothing off is an error.
 */
public class ApplyCouponRequest {

    private final Context context;
    private final String code;

    public ApplyCouponRequest(Context context, String code) {
        this.context = context;
        this.code = code;
    }

    public Observable<CheckoutConfig> apply() {
        return Observable.fromCallable(() -> {
            SDKUtility utility = SDKUtility.getInstance(context);
            Checkout checkout = utility.getCheckoutNew();
            if (checkout == null) {
                checkout = FastCheckoutManager.sync(context);
            }
            if (checkout == null || TextUtils.isEmpty(code)) {
                throw new CheckoutException("no checkout or code");
            }
            Checkout applied = new CheckoutMutation(SDKUtility.getNoCacheGraphClient())
                    .applyDiscount(checkout.id, code.trim(),
                            checkout.shippingLine == null ? new ShippingCheckoutQuery() : new FullCheckoutQuery())
                    .blockingGet();
            utility.setCheckoutNew(applied);
            float amount = codeDiscount(applied);
            if (amount <= 0) {
                throw new CheckoutException("discount code " + code + " does not apply");
            }
            CheckoutConfig discount = new CheckoutConfig(String.valueOf(amount), true, code.trim());
            utility.setLocalDiscount(discount);
            return discount;
        });
    }

    /** The amount the code takes off: its line allocations, or else its shipping allocation. */
    static float codeDiscount(Checkout checkout) {
        float total = 0;
        if (checkout.lineItems != null) {
            for (LineItem line : checkout.lineItems) {
                total += sum(line.discountLineItems);
            }
        }
        return total > 0 ? total : sum(checkout.discountAllocationShipping);
    }

    private static float sum(List<Checkout.DiscountAllocation> allocations) {
        float total = 0;
        if (allocations == null) return total;
        for (Checkout.DiscountAllocation allocation : allocations) {
            if ("DiscountCodeApplication".equals(allocation.allocationMethod)) {
                try {
                    total += Float.parseFloat(allocation.amount);
                } catch (Exception ignored) {
                }
            }
        }
        return total;
    }
}
