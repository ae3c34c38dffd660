package privaza.android.baselib.utils;

/** Whether the current checkout is the app's own (native) one rather than the web checkout. */
public class GlobalState {

    public static boolean isNativeCheckout;
}
