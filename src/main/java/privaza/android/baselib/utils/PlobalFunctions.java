/*
 * Shares one instance, made on the first call and holding the application context when there is
 * one, that reads the screen width in pixels from its resources and passes price text through to
 * CommonUtils.formatMoney.
 */
package privaza.android.baselib.utils;

import android.content.Context;

import privaza.android.baselib.helper.CommonUtils;

/** Screen sizes and price text for the list adapters. */
public class PlobalFunctions {

    private static PlobalFunctions instance;

    private final Context context;

    private PlobalFunctions(Context context) {
        this.context = context;
    }

    public static synchronized PlobalFunctions getInstanceOfPlobalFunctions(Context context) {
        // Later calls ignore their context argument; synchronized stops two threads from each
        // making an instance.
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new PlobalFunctions(app != null ? app : context);
        }
        return instance;
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Same value as getScreenWidth, read again on each call.
     */
    public int getDeviceWidth() {
        return getScreenWidth();
    }

    public String getFormattedPrice(String amount) {
        return CommonUtils.formatMoney(amount);
    }
}
