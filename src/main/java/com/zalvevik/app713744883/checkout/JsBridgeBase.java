package com.zalvevik.app713744883.checkout;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.zalvevik.app713744883.R;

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
}
