package com.zalvevik.app713744883.cart;

import android.app.Dialog;
import android.content.Context;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import privaza.android.baselib.model.ShoppingCartItem;

/**
 * "AndroidBridge" of the web page the cart shows in a dialog (ShoppingCartFragment
 * .showWebViewDialog): the cart web view bridge, where "previousmenu" closes the dialog.
 */
public class CartWebViewBridge extends WebViewBridge {

    private final Dialog dialog;

    public CartWebViewBridge(Context context, HashMap<String, String> orderAttributes, String bottomMessage,
                             String bottomColor, Context activity, ArrayList<ShoppingCartItem> cartItems,
                             ShoppingCartFragment fragment, HashMap<String, String> bridgeParams, Dialog dialog) {
        super(context, bridgeParams, bottomMessage, bottomColor, activity, cartItems, fragment, orderAttributes);
        this.dialog = dialog;
    }

    /** {"app_feature_id"}: "previousmenu" closes the dialog; another feature id opens that feature. */
    @Override
    @JavascriptInterface
    public void redirectTo(String json) {
        try {
            if ("previousmenu".equals(new JSONObject(json).optString("app_feature_id"))) {
                onMain(() -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                });
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        super.redirectTo(json);
    }
}
