/*
 * Trims a link, adds a scheme when it has none, and opens it in a Custom Tab whose toolbar color
 * comes from FeatureRegistry.getThemeColor().
 */
package com.zalvevik.app713744883.checkout.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsIntent;

import com.zalvevik.app713744883.FeatureRegistry;

/** Opens a web link (a banner's web_url) in a browser tab in the app's theme color. */
public final class BrowserLauncher {

    private BrowserLauncher() {
    }

    public static void openUrl(Context context, String url) {
        // A null context or an empty link opens nothing and reports nothing.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        String link = url.trim();
        if (!link.contains("://")) {
            link = "https://" + link;
        }
        CustomTabsIntent tab = new CustomTabsIntent.Builder()
                .setToolbarColor(FeatureRegistry.getThemeColor())
                .build();
        // Starting an activity from a context that is not an Activity needs a new task.
        if (!(context instanceof Activity)) {
            tab.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        tab.launchUrl(context, Uri.parse(link));
    }
}
