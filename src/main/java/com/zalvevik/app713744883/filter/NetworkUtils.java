package com.zalvevik.app713744883.filter;

import com.zalvevik.app713744883.MyApplication;

import privaza.android.baselib.network.NetworkChecker;

/** Whether the device is online, for code that holds no Context (the app's own is used). */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isConnected() {
        return NetworkChecker.getInstance(MyApplication.getInstance()).isConnected();
    }
}
