package com.zalvevik.app713744883.checkout;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zalvevik.app713744883.R;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Base of the objects the app's web views expose to their pages' JavaScript. */
public class JsBridgeBase {

    protected final Context context;

    public JsBridgeBase(Context context) {
        this.context = context;
    }

    /** Shares the text through the system share sheet. */
    @JavascriptInterface
    public void shareData(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, data);
        Intent chooser = Intent.createChooser(share, context.getString(R.string.app_name));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Host of the page now shown in webView, or "" when it can't be read. A bridge call comes on
     * its own thread, so the web view is read on the main thread. A page loaded from HTML shows
     * its history URL, so such a load gives its base URL as that.
     */
    protected static String shownHost(WebView webView) {
        FutureTask<String> shownUrl = new FutureTask<>(webView::getUrl);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            shownUrl.run();
        } else {
            webView.post(shownUrl);
        }
        try {
            String host = Uri.parse(shownUrl.get(5, TimeUnit.SECONDS)).getHost();
            return host == null ? "" : host;
        } catch (Exception e) {
            return "";
        }
    }

    /** Whether the page now shown in webView is on trustedUrl's host: only such pages may call the bridge. */
    protected static boolean isShownPageOf(WebView webView, String trustedUrl) {
        String trustedHost = trustedUrl == null ? null : Uri.parse(trustedUrl).getHost();
        return trustedHost != null && trustedHost.equalsIgnoreCase(shownHost(webView));
    }
}
