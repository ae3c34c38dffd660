/*
 * Reports whether the device has an active network that is connected. It uses one process-wide
 * instance, which keeps the Context passed to the first getInstance call.
 */
package privaza.android.baselib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells whether the device has a network connection. */
public class NetworkChecker {

    private static NetworkChecker instance;

    private final Context context;

    private NetworkChecker(Context context) {
        // Keeps the application context when there is one, so the shared instance does not hold on
        // to the short-lived context it was first given.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized NetworkChecker getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkChecker(context);
        }
        return instance;
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as offline.
        return info != null && info.isConnected();
    }
}
