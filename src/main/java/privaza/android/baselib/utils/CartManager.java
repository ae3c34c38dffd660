package privaza.android.baselib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.inbox.CTInboxMessage;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.StoreModel;
import privaza.android.baselib.model.WishListItem;

/**
 * The shopper's data the screens share while the app runs: the cart lines as last loaded, the
 * wishlist, the saved addresses, the home page's banners, the unread notifications, the CleverTap
 * app inbox and the refresh flags screens set for each other. One instance per process (getInstance, getSession and
 * getStore give the same one). The home page's loading state is kept in static flags.
 */
public class CartManager {

    private static CartManager instance;

    /** Home page state: products, featured products and banners changed or loading. */
    public static boolean productsUpdated;
    public static boolean featuredUpdated;
    public static boolean productsLoading;
    public static boolean productsEnded;
    public static boolean smartBannersUpdated;
    public static boolean customBannersUpdated;
    /** Cleared by a main menu when it starts, set once the app's data is loaded. */
    public static boolean isInitialized;
    /** Last answers of the pages and policies requests, kept for the session. */
    public static JSONArray pageResponseCache;
    public static JSONArray policiesResponseCache;

    private final Context context;
    private ArrayList<ShoppingCartItem> cartItems = new ArrayList<>();
    private ArrayList<WishListItem> wishListItems = new ArrayList<>();
    private List<AddressModel> addressList = new ArrayList<>();
    private ArrayList<BannerModel> smartBanners = new ArrayList<>();
    private ArrayList<BannerModel> customBanners = new ArrayList<>();
    private StoreModel store;
    private int unreadCount;
    private boolean cartUpdated;
    private boolean menuActive;
    private boolean screenActive;
    private boolean menuRefreshNeeded;
    private boolean pageRefreshNeeded;
    private boolean collectionsLoaded;
    private boolean ready;
    private boolean synced;

    private CartManager(Context context) {
        this.context = context;
    }

    public static synchronized CartManager getInstance(Context context) {
        if (instance == null) {
            Context app = context == null ? null : context.getApplicationContext();
            instance = new CartManager(app != null ? app : context);
        }
        return instance;
    }

    public static CartManager getSession(Context context) {
        return getInstance(context);
    }

    public static CartManager getStore(Context context) {
        return getInstance(context);
    }

    /** Remembers the store the shopper switched to (multi-store apps). */
    public static void setStore(Context context, StoreModel store) {
        getInstance(context).store = store;
    }

    public StoreModel getCurrentStore() {
        return store;
    }

    /** Empties the device's cart. */
    public static void clearCart(LocalCart cart) {
        if (cart != null) {
            cart.clear();
        }
        if (instance != null) {
            instance.cartItems.clear();
            instance.cartUpdated = true;
        }
    }

    /** Forgets the shopper's data (after logout or account deletion). */
    public void clearAll() {
        cartItems.clear();
        wishListItems.clear();
        addressList.clear();
        unreadCount = 0;
        synced = false;
        ready = false;
        cartUpdated = true;
        clearCart(LocalCart.getInstance());
    }

    // ---- cart lines ----

    public ArrayList<ShoppingCartItem> getCartItems() {
        return cartItems;
    }

    public ArrayList<ShoppingCartItem> getAllCartItems() {
        return cartItems;
    }

    /** Takes the cart lines as loaded; the cart counts as ready from then on. */
    public void setCartItems(ArrayList<ShoppingCartItem> items) {
        cartItems = items == null ? new ArrayList<ShoppingCartItem>() : items;
        ready = true;
        cartUpdated = true;
    }

    /** Position of the line with the item's variant, selling plan and attributes, or -1. */
    public int findItemIndex(ShoppingCartItem item) {
        if (item == null) {
            return -1;
        }
        String key = CartUtils.keyOf(item, null);
        for (int i = 0; i < cartItems.size(); i++) {
            if (key.equals(CartUtils.keyOf(cartItems.get(i), null))) {
                return i;
            }
        }
        return -1;
    }

    public void removeItem(int position) {
        if (position >= 0 && position < cartItems.size()) {
            cartItems.remove(position);
            cartUpdated = true;
        }
    }

    /** Pieces of the product's variant at variantIndex (or of the product) in the loaded lines. */
    public int getCartQuantity(ProductModel product, int variantIndex) {
        if (product == null) {
            return 0;
        }
        String variantId = null;
        if (product.getVariantList() != null && variantIndex >= 0 && variantIndex < product.getVariantList().size()) {
            variantId = product.getVariantList().get(variantIndex).getVariants_Id();
        }
        int quantity = 0;
        for (ShoppingCartItem item : cartItems) {
            if (CartUtils.matches(item, product, variantId)) {
                quantity += Math.max(0, item.getQuantity());
            }
        }
        return quantity;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isCartUpdated() {
        return cartUpdated;
    }

    public void setCartUpdated(boolean cartUpdated) {
        this.cartUpdated = cartUpdated;
    }

    // ---- wishlist ----

    public ArrayList<WishListItem> getWishList() {
        return wishListItems;
    }

    public ArrayList<WishListItem> getWishListItems() {
        return wishListItems;
    }

    /** Takes the wishlist as loaded; it counts as synced from then on. */
    public void setWishListItems(ArrayList<WishListItem> items) {
        wishListItems = items == null ? new ArrayList<WishListItem>() : items;
        synced = true;
    }

    public void clearWishList() {
        wishListItems.clear();
    }

    public boolean isSynced() {
        return synced;
    }

    /**
     * Position of the product in the wishlist, or -1. With a variant id (or a selected variant
     * on the product), only an entry for that variant counts.
     */
    public int indexOf(ProductModel product, String variantId) {
        if (product == null || product.getProduct_id() == null) {
            return -1;
        }
        for (int i = 0; i < wishListItems.size(); i++) {
            WishListItem item = wishListItems.get(i);
            ProductModel listed = item.getProduct();
            if (listed == null || !product.getProduct_id().equals(listed.getProduct_id())) {
                continue;
            }
            if (TextUtils.isEmpty(variantId) || TextUtils.isEmpty(item.getVariant_id())
                    || variantId.equals(item.getVariant_id())) {
                return i;
            }
        }
        return -1;
    }

    public int getWishListIndex(ProductModel product) {
        return indexOf(product, product == null ? null : product.selectedVariantId);
    }

    public int getWishlistIndex(ProductModel product) {
        return getWishListIndex(product);
    }

    public int getWishlistIndex(ProductModel product, String variantId) {
        return indexOf(product, variantId);
    }

    public int findWishlistIndex(ProductModel product) {
        return getWishListIndex(product);
    }

    public int findWishlistIndex(ProductModel product, String variantId) {
        return indexOf(product, variantId);
    }

    public int getWishlistPosition(ProductModel product) {
        return getWishListIndex(product);
    }

    public int indexOfWishItem(ProductModel product) {
        return getWishListIndex(product);
    }

    public int getProductIndex(ProductModel product) {
        return getWishListIndex(product);
    }

    // ---- addresses, banners ----

    public List<AddressModel> getAddressList() {
        return addressList;
    }

    public void setAddressList(List<AddressModel> addresses) {
        addressList = addresses == null ? new ArrayList<AddressModel>() : addresses;
    }

    public ArrayList<BannerModel> getSmartBanners() {
        return smartBanners;
    }

    public void setSmartBanners(ArrayList<BannerModel> banners) {
        smartBanners = banners == null ? new ArrayList<BannerModel>() : banners;
    }

    public ArrayList<BannerModel> getCustomBanners() {
        return customBanners;
    }

    public void setCustomBanners(ArrayList<BannerModel> banners) {
        customBanners = banners == null ? new ArrayList<BannerModel>() : banners;
    }

    public void setCollectionsLoaded(boolean loaded) {
        collectionsLoaded = loaded;
    }

    public boolean isCollectionsLoaded() {
        return collectionsLoaded;
    }

    // ---- notifications ----

    /** Unread pull notifications from the maker's server, as last counted by their loader. */
    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int count) {
        unreadCount = Math.max(0, count);
    }

    /** The CleverTap account the app's inbox and profile use. */
    public static CleverTapAPI getCleverTapInstance(Context context) {
        return CleverTapAPI.getDefaultInstance(context);
    }

    /** Messages of the CleverTap app inbox. */
    public ArrayList<CTInboxMessage> getInboxMessages() {
        ArrayList<CTInboxMessage> messages = CleverTapAPI.getDefaultInstance(context).getAllInboxMessages();
        return messages == null ? new ArrayList<CTInboxMessage>() : messages;
    }

    public void markInboxMessageRead(String messageId) {
        CleverTapAPI.getDefaultInstance(context).markReadInboxMessage(messageId);
    }

    public int getInboxCount() {
        return CleverTapAPI.getDefaultInstance(context).getInboxMessageCount();
    }

    public int getUnreadInboxCount() {
        return CleverTapAPI.getDefaultInstance(context).getInboxMessageUnreadCount();
    }

    // ---- screen state ----

    public void setMenuActive(boolean active) {
        menuActive = active;
    }

    public boolean isMenuActive() {
        return menuActive;
    }

    public void setScreenActive(boolean active) {
        screenActive = active;
    }

    public boolean isScreenActive() {
        return screenActive;
    }

    public boolean isMenuRefreshNeeded() {
        return menuRefreshNeeded;
    }

    public void setMenuRefreshNeeded(boolean needed) {
        menuRefreshNeeded = needed;
    }

    public boolean isPageRefreshNeeded() {
        return pageRefreshNeeded;
    }

    public void setPageRefreshNeeded(boolean needed) {
        pageRefreshNeeded = needed;
    }
}
