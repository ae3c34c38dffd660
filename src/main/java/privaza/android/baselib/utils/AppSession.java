package privaza.android.baselib.utils;

import android.graphics.Typeface;

import java.util.ArrayList;

/** What the current shopping session holds: codes applied to the cart and sign-in tokens. */
public class AppSession {

    private static final AppSession INSTANCE = new AppSession();

    public static AppDetails sessionData = AppDetails.getInstance();
    public static AppDetails config = sessionData;
    /** The shopper's Storefront access token; empty when not signed in. */
    public static String accessToken = "";
    public static String couponCode = "";
    public static String discountCode = "";
    /** Gift card codes applied to the checkout. */
    public static ArrayList<String> appliedGiftCards = new ArrayList<>();
    public static ArrayList<String> giftCardCodes = appliedGiftCards;
    public static Typeface errorColor = Typeface.DEFAULT;
    public static Typeface spanStyle = Typeface.DEFAULT;

    private AppSession() {
    }

    public static AppSession getInstance() {
        return INSTANCE;
    }

    public static class Limespot {
        public static boolean isEnabled;
        public static String accessToken = "";
        public static boolean isFetching;
    }
}
