/*
 * Stand-in for CleverTap's Utils (clevertap-android-sdk): runs a task on the main thread, and keeps a
 * link inside the app when the app itself can open it.
 */
package com.clevertap.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import java.util.List;

public final class Utils {
    private Utils() {
    }

    /** Runs the task now when called on the main thread, else posts it there. */
    public static void runOnUiThread(Runnable runnable) {
        if (runnable == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /** Points the intent at this app's package when one of its activities resolves it. */
    public static void setPackageNameFromResolveInfoList(Context context, Intent intent) {
        if (context == null || intent == null) return;
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
        String ownPackage = context.getPackageName();
        if (infos == null) return;
        for (ResolveInfo info : infos) {
            if (info.activityInfo != null && ownPackage.equals(info.activityInfo.packageName)) {
                intent.setPackage(ownPackage);
                return;
            }
        }
    }
}
