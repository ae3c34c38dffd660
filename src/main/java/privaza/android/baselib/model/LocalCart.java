package privaza.android.baselib.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The cart kept on the device, one per process: the Storefront cart id, the buyer's country, the
 * last known total, and the cart lines, grouped under their cart key, split into lines not yet
 * sent to the Storefront cart and lines that are.
 */
public class LocalCart {

    private static LocalCart instance;

    private String cartID = "";
    private String buyerIdentityCountryCode = "";
    private Double cartTotal;
    private final LinkedHashMap<String, ArrayList<ShoppingCartItem>> notSyncedCartItems = new LinkedHashMap<>();
    private final LinkedHashMap<String, ArrayList<ShoppingCartItem>> syncedCartItems = new LinkedHashMap<>();

    private LocalCart() {
    }

    public static synchronized LocalCart getInstance() {
        if (instance == null) {
            instance = new LocalCart();
        }
        return instance;
    }

    /** Id of the Storefront cart; empty until one is created. */
    public String getCartID() {
        return cartID;
    }

    public void setCartID(String cartID) {
        this.cartID = cartID == null ? "" : cartID;
    }

    /** Country code of the buyer the Storefront cart prices for; empty when not set. */
    public String getBuyerIdentityCountryCode() {
        return buyerIdentityCountryCode;
    }

    public void setBuyerIdentityCountryCode(String buyerIdentityCountryCode) {
        this.buyerIdentityCountryCode = buyerIdentityCountryCode == null ? "" : buyerIdentityCountryCode;
    }

    /** Total of the Storefront cart as last fetched; null before the first fetch. */
    public Double getCartTotal() {
        return cartTotal;
    }

    public void setCartTotal(Double cartTotal) {
        this.cartTotal = cartTotal;
    }

    /** Lines added on the device and not yet sent to the Storefront cart, by cart key. */
    public LinkedHashMap<String, ArrayList<ShoppingCartItem>> getNotSyncedCartItems() {
        return notSyncedCartItems;
    }

    /** Lines the Storefront cart holds, by cart key. */
    public LinkedHashMap<String, ArrayList<ShoppingCartItem>> getSyncedCartItems() {
        return syncedCartItems;
    }

    /** Empties the cart: no id, no total, no lines. The buyer's country stays. */
    public void clear() {
        cartID = "";
        cartTotal = null;
        notSyncedCartItems.clear();
        syncedCartItems.clear();
    }
}
