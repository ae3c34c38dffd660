/*
 * Stand-in for Firebase Dynamic Links (a Google service, not run here): when the intent's data URI is a
 * dynamic link (https://<prefix>.page.link/?link=<deep link>...), hands back its deep link; other
 * links (a store's own page) are no dynamic link, and none is handed back.
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        if (intent == null || intent.getData() == null) return Tasks.forResult(null);
        android.net.Uri data = intent.getData();
        String link = String.valueOf(data.getHost()).endsWith(".page.link") ? data.getQueryParameter("link") : null;
        return Tasks.forResult(link == null ? null : new PendingDynamicLinkData(android.net.Uri.parse(link)));
    }
}
