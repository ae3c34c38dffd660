/*
 * Static helpers for push notifications: they check whether the user allows notifications, turn a
 * timer notification's time-zone setting into a TimeZone, check that the manifest gives
 * TimerService a foreground service type along with its permission, and flatten a JSON object
 * string into a string map. Each method stands alone, with no shared state and no required call
 * order.
 */
package com.webengage.sdk.android;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;

import com.webengage.sdk.android.actions.database.DataHolder;
import com.webengage.sdk.android.actions.render.PushNotificationData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class PushUtils {

    /**
     * If getting the service or asking it throws an Exception, the method falls back to true, so
     * opt-in is assumed rather than denied.
     */
    public static boolean checkForPushOptIn(Context context) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            return notificationManager.areNotificationsEnabled();
        } catch (Exception ignored) {

        }
        return true;
    }

    /**
     * Any setting other than "USER" or "ACCOUNT" leaves zone null, and the method then returns
     * null rather than a default zone.
     */
    public static TimeZone getTimeZone(PushNotificationData pushNotificationData) {
        String zone = null;
        if (pushNotificationData.getTimerStyleData().getTimeZone().equals("USER")) {
            zone = TimeZone.getDefault().getID();
        } else if (pushNotificationData.getTimerStyleData().getTimeZone().equals("ACCOUNT")) {
            long offset = DataHolder.get().D();
            // offset is in seconds; build an id like "GMT+5:30" / "GMT-3:30"
            long absOffset = Math.abs(offset);
            StringBuilder builder = new StringBuilder();
            // Minutes are padded to two digits, so 20700 seconds gives 5 hours and 2700 / 60 = 45
            // for "GMT+5:45", while 3600 gives 1 and 0 for "GMT+1:00".
            builder.append("GMT").append(((offset >= 0) ? "+" : "-")).append((absOffset / 3600)).append(":").append(((absOffset % 3600) / 60 < 10) ? "0" : "").append((absOffset % 3600) / 60);
            zone = builder.toString();
        }
        if (zone != null) {
            return TimeZone.getTimeZone(zone);
        }
        return null;
    }

    /* Checks that the TimerService foreground service type is declared in the manifest with its permission */
    public static boolean isForegroundServiceTypeAdded(Context context) {
        try {
            // GET_SERVICES fills pi.services, which the loop below scans for TimerService.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES | PackageManager.GET_PERMISSIONS);
            Integer foregroundServiceType = null;
            for (ServiceInfo service : pi.services) {
                if (service.name.equals("com.webengage.sdk.android.actions.render.TimerService")) {
                    // getForegroundServiceType exists only from API 29, so on older devices the
                    // type stays null and the method returns false.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        foregroundServiceType = service.getForegroundServiceType();
                    }
                }
            }
            if(foregroundServiceType == null) return false;
            // Each single type maps to its own permission name, which goes to x1.a, and that
            // result is returned. A value matching no case, such as several types combined into
            // one bitmask, falls through to false below.
            switch (foregroundServiceType) {
                case ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC:
                    return x1.a("android.permission.FOREGROUND_SERVICE_DATA_SYNC", context);
                case ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK:
                    return x1.a("android.permission.FOREGROUND_SERVICE_MEDIA_PLAYBACK", context);
                case ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL:
                    return x1.a("android.permission.FOREGROUND_SERVICE_PHONE_CALL", context);
                case ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION:
                    return x1.a("android.permission.FOREGROUND_SERVICE_LOCATION", context);
                case ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE:
                    return x1.a("android.permission.FOREGROUND_SERVICE_CONNECTED_DEVICE", context);
                case ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION:
                    return x1.a("android.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION", context);
                case ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA:
                    return x1.a("android.permission.FOREGROUND_SERVICE_CAMERA", context);
                case ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE:
                    return x1.a("android.permission.FOREGROUND_SERVICE_MICROPHONE", context);
                case ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH:
                    return x1.a("android.permission.FOREGROUND_SERVICE_HEALTH", context);
                case ServiceInfo.FOREGROUND_SERVICE_TYPE_REMOTE_MESSAGING:
                    return x1.a("android.permission.FOREGROUND_SERVICE_REMOTE_MESSAGING", context);
                case ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED:
                    return x1.a("android.permission.FOREGROUND_SERVICE_SYSTEM_EXEMPTED", context);
                // The short-service type is accepted without any permission lookup.
                case ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE:
                    return true;
                case ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE:
                    return x1.a("android.permission.FOREGROUND_SERVICE_SPECIAL_USE", context);
            }

        } catch (PackageManager.NameNotFoundException n) {
            Logger.d("WebEngage","Foreground service type name not found");
            return false;
        }
        return false;
    }

    /**
     * Every value is read with getString, which turns numbers and booleans into their text form.
     * If anything throws, the map keeps the entries read so far, and it is empty when the text
     * does not parse.
     */
    public static Map<String, String> prepareMap(String eventData) {
        Map<String, String> eventMap = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(eventData);
            Iterator iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                eventMap.put(key, jsonObject.getString(key));
            }
        } catch (Exception e) {
        }
        return eventMap;

    }
}
