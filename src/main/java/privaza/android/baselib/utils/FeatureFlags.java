package privaza.android.baselib.utils;

import android.graphics.Typeface;

/** Switches and marks of the cart and wishlist, set from the app details and by the cart. */
public class FeatureFlags {

    public static boolean isCartRefreshEnabled;
    public static boolean isLoginRequiredForWishlist;
    public static boolean serverWishlistEnabled;
    /** Whether the shopper chose to save the payment method. */
    public static boolean isPaymentSaved;
    /** Discount code the checkout holds; empty when none. */
    public static String appliedDiscountCode = "";
    /** Set while a discount must be taken off the checkout. */
    public static boolean removeDiscountPending;
    public static AppDetails storeSettings = AppDetails.getInstance();
    public static Typeface textStyle = Typeface.DEFAULT;
}
