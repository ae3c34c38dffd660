package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.shopify.buy3.GraphClient;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import ecommerce.plobalapps.shopify.buy3.config.StoreConfig;
import ecommerce.plobalapps.shopify.buy3.model.BillingAddress;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.CheckoutConfig;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.model.LineItem;
import privaza.android.baselib.model.OrderDetailsItemModel;

/**
 * The SDK's state for one process: the Storefront clients (built from {@link StoreConfig}), the
 * signed-in customer and its access token, the current checkout with its local discount, and what
 * a finished web checkout reported (addresses, shipping, tax, card end, order id and name).
 */
public final class SDKUtility {

    private static SDKUtility instance;
    private static GraphClient graphClient;
    private static GraphClient noCacheGraphClient;
    private static Customer customer;

    /** The line items of the cart as last sent for checkout, compared with the checkout's. */
    public static List<LineItem> CartLineItemList = new ArrayList<>();

    private final Context context;

    private Checkout checkoutNew;
    /** The cart of the current checkout, set with it; null while there is none. */
    private ecommerce.plobalapps.shopify.buy3.model.Cart cart;
    /** The checkout before the last one was cleared, for the order confirmation. */
    private Checkout checkoutOld;
    private CheckoutConfig localDiscount;
    private CheckoutConfig discounfFromWeb;
    private BillingAddress billingAddress;
    private Checkout.ShippingAddress shippingAddress;
    private String shippingRate;
    private String shippingMethod;
    private String subtotalprice;
    private String totalTax;
    private boolean taxIncluded;
    private String guestEmail;
    private String cardEnd;
    private String orderId;
    private String orderName;

    private SDKUtility(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The one instance; the first call also reads the store settings. */
    public static synchronized SDKUtility getInstance(Context context) {
        if (instance == null) {
            instance = new SDKUtility(context);
            StoreConfig.getInstance().load(instance.context);
        }
        return instance;
    }

    // ------------------------------------------------------------------ Storefront clients

    /** The Storefront client (HTTP caching allowed), built once from the store settings. */
    public static synchronized GraphClient graphClient() {
        if (graphClient == null) {
            graphClient = buildClient(true);
        }
        return graphClient;
    }

    /** A Storefront client that asks for fresh answers, for checkout and cart calls. */
    public static synchronized GraphClient getNoCacheGraphClient() {
        if (noCacheGraphClient == null) {
            noCacheGraphClient = buildClient(false);
        }
        return noCacheGraphClient;
    }

    private static GraphClient buildClient(boolean useCaches) {
        StoreConfig store = StoreConfig.getInstance();
        GraphClient.Builder builder = GraphClient.builder(instance == null ? null : instance.context)
                .shopDomain(store.getShopDomain())
                .accessToken(store.getAccessToken())
                .useCaches(useCaches);
        if (store.getApiVersion() != null) {
            builder.apiVersion(store.getApiVersion());
        }
        return builder.build();
    }

    /** Drops the built clients, so the next call builds them from the current settings. */
    public static synchronized void resetClients() {
        graphClient = null;
        noCacheGraphClient = null;
    }

    // ------------------------------------------------------------------ customer

    public static Customer getCustomer() {
        return customer;
    }

    public static void setCustomer(Customer newCustomer) {
        customer = newCustomer;
    }

    /** The signed-in customer's access token; its accessToken is null when nobody is signed in. */
    public static Customer.Token getCustomerAccessToken() {
        if (customer != null && customer.token != null) return customer.token;
        return new Customer.Token(customer == null ? null : customer.accessToken, null);
    }

    /** A detail of the signed-in customer: ID, EMAIL, FIRSTNAME, LASTNAME, PHONE or TOKEN; "" if none. */
    public String getKeyValuePair(String key) {
        Customer c = customer;
        String value = null;
        if (c != null && key != null) {
            switch (key.toUpperCase()) {
                case "ID": value = c.id; break;
                case "EMAIL": value = c.email; break;
                case "FIRSTNAME": value = c.firstName; break;
                case "LASTNAME": value = c.lastName; break;
                case "PHONE": value = c.phone; break;
                case "TOKEN": value = c.accessToken; break;
                default: break;
            }
        }
        return value == null ? "" : value;
    }

    /** Base64 of the SHA-256 digest of the UTF-8 text (no line breaks); "" for null. */
    public String getSHA256_Base64(String text) {
        if (text == null) return "";
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    // ------------------------------------------------------------------ checkout

    public Checkout getCheckoutNew() {
        return checkoutNew;
    }

    /** Stores the checkout the checkout tasks created or refreshed, and the cart made from it. */
    public void setCheckoutNew(Checkout checkout) {
        this.checkoutNew = checkout;
        this.cart = checkout == null ? null : cartOf(checkout);
    }

    /**
     * The current cart: the current checkout's id, web URL, lines, currency and prices, with one
     * option, selected when a discount code is applied to it (its label is the code). Null while
     * no checkout was created.
     */
    public ecommerce.plobalapps.shopify.buy3.model.Cart getCart() {
        return cart;
    }

    private static ecommerce.plobalapps.shopify.buy3.model.Cart cartOf(Checkout checkout) {
        List<ecommerce.plobalapps.shopify.buy3.model.CartLineItem> lines = new ArrayList<>();
        if (checkout.lineItems != null) {
            for (LineItem item : checkout.lineItems) {
                lines.add(new ecommerce.plobalapps.shopify.buy3.model.CartLineItem(item.id, item.variantId, item.quantity));
            }
        }
        List<Checkout.DiscountApplication> applications = new ArrayList<>();
        if (checkout.discountApplications != null) {
            applications.addAll(checkout.discountApplications);
        }
        List<Checkout.DiscountAllocation> allocations = new ArrayList<>();
        if (checkout.lineItems != null) {
            for (LineItem item : checkout.lineItems) {
                if (item.discountLineItems != null) allocations.addAll(item.discountLineItems);
            }
        }
        if (checkout.discountAllocationShipping != null) {
            allocations.addAll(checkout.discountAllocationShipping);
        }
        for (Checkout.DiscountAllocation allocation : allocations) {
            if (allocation != null && allocation.applications != null) applications.addAll(allocation.applications);
        }
        String code = null;
        for (Checkout.DiscountApplication application : applications) {
            if (application != null && application.code != null && !application.code.isEmpty()) {
                code = application.code;
                break;
            }
        }
        List<ecommerce.plobalapps.shopify.buy3.model.Cart.CartOption> options = new ArrayList<>();
        options.add(new ecommerce.plobalapps.shopify.buy3.model.Cart.CartOption(code != null, code == null ? "" : code));
        BigDecimal lineTotal = BigDecimal.ZERO;
        if (checkout.lineItems != null) {
            for (LineItem item : checkout.lineItems) {
                if (item.price != null) {
                    lineTotal = lineTotal.add(item.price.multiply(BigDecimal.valueOf(item.quantity)));
                }
            }
        }
        BigDecimal discount = checkout.subtotalPrice == null ? BigDecimal.ZERO
                : lineTotal.subtract(checkout.subtotalPrice).max(BigDecimal.ZERO);
        return new ecommerce.plobalapps.shopify.buy3.model.Cart(checkout.id, checkout.webUrl, options, lines,
                checkout.currency, checkout.subtotalPrice, checkout.taxPrice, checkout.customAttributes,
                checkout.totalPrice, discount, checkout.note);
    }

    public Checkout getCheckoutOld() {
        return checkoutOld;
    }

    /** The cart's total discount as a float; 0 when the cart carries none. */
    public float calculateDiscountAmount(ecommerce.plobalapps.shopify.buy3.model.Cart cart) {
        return cart.totalDiscount == null ? 0f : cart.totalDiscount.floatValue();
    }

    public CheckoutConfig getLocalDiscount() {
        return localDiscount;
    }

    public void setLocalDiscount(CheckoutConfig localDiscount) {
        this.localDiscount = localDiscount;
    }

    /** Forgets the current checkout (kept as checkoutOld) and its local discount. */
    public void clearCheckOut() {
        if (checkoutNew != null) {
            checkoutOld = checkoutNew;
        }
        checkoutNew = null;
        cart = null;
        localDiscount = null;
    }

    /** Forgets what the last web checkout reported. */
    public void clearWebCheckoutdata() {
        discounfFromWeb = null;
        billingAddress = null;
        shippingAddress = null;
        shippingRate = null;
        shippingMethod = null;
        subtotalprice = null;
        totalTax = null;
        taxIncluded = false;
        guestEmail = null;
        cardEnd = null;
        orderId = null;
        orderName = null;
    }

    /** Forgets everything: customer, checkouts, web checkout data and the built clients. */
    public void clearSDK() {
        setCustomer(null);
        clearCheckOut();
        checkoutOld = null;
        clearWebCheckoutdata();
        CartLineItemList = new ArrayList<>();
        resetClients();
    }

    /**
     * The rows of the order summary of the current checkout, under the key
     * R.string.cart_order_details ("cart_order_details"): subtotal, shipping, tax (added) and
     * the local discount and applied gift cards (taken off), then the total. An empty list when
     * there is no checkout.
     */
    public Bundle getOrderDetailsFromCheckOut() {
        ArrayList<OrderDetailsItemModel> rows = new ArrayList<>();
        Checkout checkout = checkoutNew;
        if (checkout != null) {
            rows.add(new OrderDetailsItemModel("subtotal", "Subtotal", floatOf(checkout.subtotalPrice), true));
            if (checkout.shippingLine != null) {
                rows.add(new OrderDetailsItemModel("shipping", checkout.shippingLine.title, floatOf(checkout.shippingLine.price), true));
            }
            if (!checkout.isTaxesIncluded && checkout.taxPrice != null && checkout.taxPrice.signum() != 0) {
                rows.add(new OrderDetailsItemModel("tax", "Tax", floatOf(checkout.taxPrice), true));
            }
            if (localDiscount != null && Boolean.TRUE.equals(localDiscount.active)) {
                float amount = 0;
                try {
                    amount = Float.parseFloat(localDiscount.name);
                } catch (Exception ignored) {
                }
                rows.add(new OrderDetailsItemModel("discount", localDiscount.description, amount, false));
            }
            if (checkout.appliedGiftCards != null) {
                for (Checkout.AppliedGiftCard card : checkout.appliedGiftCards) {
                    rows.add(new OrderDetailsItemModel(card.id, "****" + card.lastCharacters, floatOf(card.amount), false));
                }
            }
            rows.add(new OrderDetailsItemModel("total", "Total", floatOf(checkout.totalPrice), true));
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("cart_order_details", rows);
        return bundle;
    }

    private static float floatOf(BigDecimal value) {
        return value == null ? 0f : value.floatValue();
    }

    // ------------------------------------------------------------------ web checkout results

    public CheckoutConfig getDiscounfFromWeb() { return discounfFromWeb; }
    public void setDiscounfFromWeb(CheckoutConfig discount) { this.discounfFromWeb = discount; }
    public BillingAddress getBillingAddress() { return billingAddress; }
    public void setBillingAddress(BillingAddress billingAddress) { this.billingAddress = billingAddress; }
    public Checkout.ShippingAddress getShippingAddress() { return shippingAddress; }
    public void setShippingAddress(Checkout.ShippingAddress shippingAddress) { this.shippingAddress = shippingAddress; }
    public String getShippingRate() { return shippingRate; }
    public void setShippingRate(String shippingRate) { this.shippingRate = shippingRate; }
    public String getShippingMethod() { return shippingMethod; }
    public void setShippingMethod(String shippingMethod) { this.shippingMethod = shippingMethod; }
    public String getSubtotalprice() { return subtotalprice; }
    public void setSubtotalprice(String subtotalprice) { this.subtotalprice = subtotalprice; }
    public String getTotalTax() { return totalTax; }
    public void setTotalTax(String totalTax) { this.totalTax = totalTax; }
    public boolean getTaxIncluded() { return taxIncluded; }
    public void setTaxIncluded(boolean taxIncluded) { this.taxIncluded = taxIncluded; }
    public String getGuestEmail() { return guestEmail; }
    public void setGuestEmail(String guestEmail) { this.guestEmail = guestEmail; }
    public String getCardEnd() { return cardEnd; }
    public void setCardEnd(String cardEnd) { this.cardEnd = cardEnd; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getOrderName() { return orderName; }
    public void setOrderName(String orderName) { this.orderName = orderName; }
}
