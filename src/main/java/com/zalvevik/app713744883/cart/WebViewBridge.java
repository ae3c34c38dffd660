/*
 * Methods called from the page's JavaScript parse their JSON on the calling thread, return early
 * on input that fails a check, and post the actual change through onMain to the main looper. The
 * bridge keeps no state of its own beyond the maps and list it was given. bridgeParams,
 * orderAttributes and cartItems are shared by reference with the cart screen, so changes to them
 * are seen there. Except for the browser case of openURLNew, those shared objects and the fragment
 * are touched only inside posted actions. Parsing errors are printed and swallowed, so a malformed
 * call from the page does nothing.
 */
package com.zalvevik.app713744883.cart;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.zalvevik.app713744883.FeatureRegistry;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.JsBridgeBase;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import ecommerce.plobalapps.shopify.common.IDutility;
import privaza.android.baselib.model.ShoppingCartItem;

/**
 * "AndroidBridge" of a cart web view integration (ShoppingCartFragment): what the page's
 * JavaScript may do to the cart. Validation messages go into bridgeParams (the cart's checkout
 * is blocked while one is set), order attributes into orderAttributes; messages, quantity
 * changes, adds and removes are handed to the cart screen on the main thread.
 */
public class WebViewBridge extends JsBridgeBase {

    /**
     * Held by reference, not copied: puts and removes done here change the map the cart screen
     * checks. Writes happen only on the main thread, inside onMain.
     */
    protected final HashMap<String, String> bridgeParams;
    protected final String bottomMessage;
    protected final String bottomColor;
    protected final Context activity;
    protected final ArrayList<ShoppingCartItem> cartItems;
    protected final ShoppingCartFragment fragment;
    protected final HashMap<String, String> orderAttributes;
    /**
     * Bound to the main looper, so every posted action runs on the UI thread whichever thread the
     * JavaScript call arrived on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WebViewBridge(Context context, HashMap<String, String> bridgeParams, String bottomMessage,
                         String bottomColor, Context activity, ArrayList<ShoppingCartItem> cartItems,
                         ShoppingCartFragment fragment, HashMap<String, String> orderAttributes) {
        super(context);
        this.bridgeParams = bridgeParams;
        this.bottomMessage = bottomMessage;
        this.bottomColor = bottomColor;
        this.activity = activity;
        this.cartItems = cartItems;
        this.fragment = fragment;
        this.orderAttributes = orderAttributes;
    }

    /**
     * The action is queued, not run: the caller returns before the change happens. An exception
     * thrown inside the action is printed and dropped, so a bad call cannot crash the main thread.
     */
    protected void onMain(Runnable action) {
        mainHandler.post(() -> {
            try {
                action.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /** {"id", "valid", "message"}: an invalid id keeps its message (blocking checkout) until valid again. */
    @JavascriptInterface
    public void validateData(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // optString gives "" for a missing id, so every call without an id shares the "" key.
            String id = object.optString("id");
            // A missing "valid" counts as true. Example:
            // {"id":"gift","valid":false,"message":"Pick a wrap"} stores gift → "Pick a wrap"; a
            // later {"id":"gift"} removes it again.
            boolean valid = object.optBoolean("valid", true);
            String message = object.optString("message");
            onMain(() -> {
                if (valid) {
                    bridgeParams.remove(id);
                } else {
                    bridgeParams.put(id, message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** {"type": "line_item"|"cart", "message", "color", "line_item_id" | "position": "top"|"bottom"}. */
    @JavascriptInterface
    public void setMessage(String json) {
        try {
            JSONObject object = new JSONObject(json);
            String type = object.optString("type");
            String message = object.optString("message", "");
            onMain(() -> fragment.onJsonResponse(type, object, message));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** {"line_item_id", "quantity"}: sets the quantity of that cart line. */
    @JavascriptInterface
    public void setQuantity(String json) {
        try {
            JSONObject object = new JSONObject(json);
            String lineItemId = object.optString("line_item_id");
            // The quantity is read as a string and parsed. A JSON 3 gives "3", which parses to 3.
            // A missing value gives "-1" and is rejected below. A value such as 2.5 throws
            // NumberFormatException, which is caught and ignored.
            int quantity = Integer.parseInt(object.optString("quantity", "-1"));
            if (TextUtils.isEmpty(lineItemId) || quantity < 0) {
                return;
            }
            onMain(() -> {
                // A line matches on either of its two ids, and only the first match is changed.
                // The list is read on the main thread, after this method has returned.
                for (ShoppingCartItem item : cartItems) {
                    if (lineItemId.equals(item.getLine_item_unique_id()) || lineItemId.equals(item.getCartLineItemId())) {
                        fragment.onItemQuantityChanged(item, quantity, "FROM_CODE", true);
                        break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** {key: value, …}: adds order attributes and tells the cart's observers. */
    @JavascriptInterface
    public void addOrderAttributeProperty(String json) {
        try {
            JSONObject object = new JSONObject(json);
            onMain(() -> {
                // Each value is stored through optString, so numbers become strings, and an
                // existing key is overwritten. The observers are told even when the object had no
                // keys.
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    orderAttributes.put(key, object.optString(key));
                }
                fragment.notifyObservers("cart_update", null);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Removes the order attribute with that key. */
    @JavascriptInterface
    public void removeOrderAttributeProperty(String key) {
        onMain(() -> {
            // Observers are notified only when the key was actually present, so removing an
            // unknown key is silent.
            if (orderAttributes.remove(key) != null) {
                fragment.notifyObservers("cart_update", null);
            }
        });
    }

    /** {"variant_id", "quantity", "product_type", "attributes"}: adds the variant to the cart. */
    @JavascriptInterface
    public void addToCart(String json) {
        try {
            JSONObject object = new JSONObject(json);
            String variantId = object.optString("variant_id");
            if (TextUtils.isEmpty(variantId)) {
                return;
            }
            // The quantity defaults to 1 and is not range-checked here, unlike in setQuantity.
            int quantity = object.optInt("quantity", 1);
            String productType = object.optString("product_type", "");
            LinkedHashMap<String, String> attributes = attributesOf(object);
            onMain(() -> fragment.sendAnalyticsEvent(variantId, attributes, quantity, productType, false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** {"variant_id", "attributes"}: removes the cart line of that variant and attributes. */
    @JavascriptInterface
    public void removeFromCart(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // Both this id and each line's id go through IDutility.plainId, so the same form is
            // compared on both sides.
            String variantId = IDutility.plainId(object.optString("variant_id"));
            if (TextUtils.isEmpty(variantId)) {
                return;
            }
            LinkedHashMap<String, String> attributes = attributesOf(object);
            onMain(() -> {
                for (ShoppingCartItem item : cartItems) {
                    // An empty attribute map matches any line of the variant. Otherwise the line's
                    // attributes must be equal as a whole map.
                    boolean sameAttributes = attributes.isEmpty()
                            || attributes.equals(item.getCustomAttributes());
                    if (variantId.equals(IDutility.plainId(item.getVariant_id())) && sameAttributes) {
                        // onItemAdded is the cart screen's remove.
                        fragment.onItemAdded(item);
                        break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** {"type": "browser"|"dialog"|"in_app", "url", "title"}: opens the URL that way. */
    @JavascriptInterface
    public void openURLNew(String json) {
        try {
            JSONObject object = new JSONObject(json);
            String url = object.optString("url");
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // A missing or unknown type does nothing.
            switch (object.optString("type")) {
                case "browser":
                    // This case runs on the calling thread, not through onMain. The NEW_TASK flag
                    // lets a plain Context, not only an Activity, start the viewer.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    break;
                case "dialog":
                    onMain(() -> fragment.showWebViewDialog(url));
                    break;
                case "in_app":
                    // JSONObject.put can throw JSONException here; the catch below then drops the
                    // call before anything is opened.
                    JSONObject feature = new JSONObject();
                    feature.put("feature_name", object.optString("title", ""));
                    feature.put("container_id", "4");
                    feature.put("app_details", AppInfoHelper.getInstance().getAppDetails(activity));
                    JSONObject elements = new JSONObject();
                    elements.put("webview_url", url);
                    feature.put("elements_json", elements);
                    onMain(() -> fragment.openFeature(feature));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** {"app_feature_id"}: opens that feature of the app. */
    @JavascriptInterface
    public void redirectTo(String json) {
        try {
            String target = new JSONObject(json).optString("app_feature_id");
            // An id the registry does not know is ignored. The lookup runs on the calling thread;
            // only opening the feature is posted.
            if (FeatureRegistry.isFeatureAvailable(target)) {
                JSONObject feature = FeatureRegistry.getFeatureObject(target);
                onMain(() -> fragment.openFeature(feature));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty map when "attributes" is missing or not an object, which removeFromCart
     * treats as matching any line. Values are turned into strings, and the map keeps the order in
     * which the JSON keys are iterated.
     */
    private static LinkedHashMap<String, String> attributesOf(JSONObject object) {
        LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
        JSONObject json = object.optJSONObject("attributes");
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                attributes.put(key, json.optString(key));
            }
        }
        return attributes;
    }
}
