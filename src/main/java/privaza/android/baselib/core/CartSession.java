package privaza.android.baselib.core;

import android.graphics.Typeface;

/** The cart's coupon for this session and the typeface of its messages. */
public class CartSession {

    /** Coupon code entered for the cart; empty when none. */
    public static String couponCode = "";
    public static boolean isCouponApplied;
    public static Typeface appContext = Typeface.DEFAULT;
}
