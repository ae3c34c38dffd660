package ecommerce.plobalapps.shopify.common;

import android.net.Uri;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.CheckoutConfig;

/** The web checkout address that opens the checkout straight on Shop Pay. */
public final class ShopPayUriBuilder {

    private ShopPayUriBuilder() {
    }

    /**
     * The checkout's web URL with payment=shop_pay; the Storefront key rides along as
     * "key" so the page can find the checkout. The local discount, when active, is not part of
     * the checkout on the server, so it is left to the checkout page. Null without a checkout.
     */
    public static Uri buildShopPayURI(Checkout checkout, String apiKey, CheckoutConfig localDiscount) {
        if (checkout == null || checkout.webUrl == null) return null;
        Uri.Builder builder = Uri.parse(checkout.webUrl).buildUpon()
                .appendQueryParameter("payment", "shop_pay");
        if (apiKey != null && !apiKey.isEmpty()) {
            builder.appendQueryParameter("key", apiKey);
        }
        return builder.build();
    }
}
