package privaza.android.baselib.network;

import android.content.Context;

/** Tells whether the device has a network connection (the same check as NetworkChecker). */
public class NetworkStatusChecker {

    private static NetworkStatusChecker instance;

    private final NetworkChecker checker;

    private NetworkStatusChecker(Context context) {
        checker = NetworkChecker.getInstance(context);
    }

    public static synchronized NetworkStatusChecker getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkStatusChecker(context);
        }
        return instance;
    }

    public boolean isNetworkAvailable() {
        return checker.isConnected();
    }
}
