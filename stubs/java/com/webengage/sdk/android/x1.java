/*
 * Stand-in for a WebEngage SDK internal (com.webengage:android-sdk, not served) that the app's
 * PushUtils calls under its obfuscated name x1.a(permission, context): whether the app holds a
 * permission. The FOREGROUND_SERVICE_* permissions it is asked about are install-time permissions,
 * so holding one means the manifest requests it (or it is granted at run time).
 */
package com.webengage.sdk.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class x1 {
    private x1() {
    }

    public static boolean a(String permission, Context context) {
        if (permission == null || context == null) return false;
        try {
            if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) return true;
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions == null) return false;
            for (String requested : info.requestedPermissions) {
                if (permission.equals(requested)) return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }
}
