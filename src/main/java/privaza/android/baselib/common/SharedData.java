package privaza.android.baselib.common;

import android.graphics.Typeface;

/** The coupon dialog's shared values: the last coupon code and the error text typeface. */
public class SharedData {

    public static String couponCode = "";
    public static Typeface errorColor = Typeface.DEFAULT;
}
