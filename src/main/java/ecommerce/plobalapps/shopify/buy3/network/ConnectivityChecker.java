package ecommerce.plobalapps.shopify.buy3.network;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Whether the device has a network connection now. */
public final class ConnectivityChecker {

    private ConnectivityChecker() {
    }

    /** True when the active network is connected; also true when the state cannot be read. */
    @SuppressWarnings("deprecation")
    public static boolean isConnected() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app == null) return true;
            ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) return true;
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return true;
        }
    }
}
