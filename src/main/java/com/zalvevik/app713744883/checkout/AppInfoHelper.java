package com.zalvevik.app713744883.checkout;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.buy3.config.StoreConfig;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.utils.Logger;

/**
 * The app's request hub. ShopifyService hands it every Message a screen sends (what = request
 * code, data = the request Bundle, replyTo = the screen's Messenger); handleMessage does the work
 * and answers on replyTo, mostly with the same code and the keys REQUEST_STATUS, RESPONSE, TAG
 * and the ones each screen reads. The request families live in AppRequests (app details and
 * start), AccountRequests (sign-in, sign-up, sign-out, customer) and CartRequests (cart and
 * wishlist).
 *
 * It also answers the screens' direct calls for the app's keys (getAppDetails, getAppId,
 * getApiKey) and for the store settings from the app details (updateEcommerce).
 */
public class AppInfoHelper {

    /** Settings keys (preferences file = package name, then string resources) for the app's keys. */
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_API_KEY = "api_key";

    private static AppInfoHelper instance;

    private Context context;

    public AppInfoHelper() {
    }

    public static synchronized AppInfoHelper getInstance() {
        if (instance == null) {
            instance = new AppInfoHelper();
        }
        return instance;
    }

    /** One request as it came in; the Message itself is recycled once handleMessage returns. */
    static class Request {
        final Context context;
        final int what;
        final Bundle data;
        final Messenger replyTo;

        Request(Context context, Message msg) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.what = msg.what;
            this.data = msg.getData() == null ? new Bundle() : new Bundle(msg.getData());
            this.replyTo = msg.replyTo;
        }

        String getString(int resId) {
            return context.getString(resId);
        }

        /** Sends data to the sender under the given code; a null data sends an empty Bundle. */
        void reply(int code, Bundle data) {
            if (replyTo == null) {
                return;
            }
            try {
                Message answer = Message.obtain(null, code);
                answer.setData(data == null ? new Bundle() : data);
                replyTo.send(answer);
            } catch (Exception e) {
                Logger.log("AppInfoHelper", "reply " + code + " not delivered: " + e);
            }
        }

        void reply(Bundle data) {
            reply(what, data);
        }

        /** A reply carrying only REQUEST_STATUS, and the request's TAG when it had one. */
        void replyStatus(boolean status) {
            reply(statusBundle(status));
        }

        Bundle statusBundle(boolean status) {
            Bundle b = new Bundle();
            b.putBoolean("REQUEST_STATUS", status);
            if (data.containsKey("TAG")) {
                b.putString("TAG", data.getString("TAG"));
            }
            return b;
        }
    }

    /**
     * Does the request's work and answers the sender. Returns false for a code nobody handles, so
     * ShopifyService passes it to the default Handler.
     */
    public boolean handleMessage(Context context, Message msg) {
        if (context == null || msg == null) {
            return false;
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Reads the store settings (domain, Storefront token) once.
        SDKUtility.getInstance(this.context);
        Request request = new Request(context, msg);
        try {
            if (AppRequests.handle(this, request)) {
                return true;
            }
            if (AccountRequests.handle(this, request)) {
                return true;
            }
            if (CartRequests.handle(this, request)) {
                return true;
            }
        } catch (Exception e) {
            Logger.log("AppInfoHelper", "request " + msg.what + " failed: " + e);
            request.replyStatus(false);
            return true;
        }
        Logger.log("AppInfoHelper", "request " + msg.what + " not handled");
        return false;
    }

    // ------------------------------------------------------------------ the app's keys

    /**
     * The app's keys for the maker's server: {"app_id", "api_key"}, read from settings (the
     * preferences file named after the package, then the string resources of the same names),
     * else from the app details already read.
     */
    public JSONObject getAppDetails(Context context) {
        JSONObject details = new JSONObject();
        try {
            details.put("app_id", readSetting(context, KEY_APP_ID, privaza.android.baselib.utils.AppGlobals.appDetails.getApp_id()));
            details.put("api_key", readSetting(context, KEY_API_KEY, privaza.android.baselib.utils.AppGlobals.appDetails.getApp_key()));
        } catch (Exception ignored) {
            // keys are plain strings
        }
        return details;
    }

    public String getAppId() {
        return readSetting(context, KEY_APP_ID, privaza.android.baselib.utils.AppGlobals.appDetails.getApp_id());
    }

    public String getApiKey() {
        return readSetting(context, KEY_API_KEY, privaza.android.baselib.utils.AppGlobals.appDetails.getApp_key());
    }

    private static String readSetting(Context context, String key, String fallback) {
        String value = null;
        if (context != null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
            value = prefs.getString(key, null);
            if (TextUtils.isEmpty(value)) {
                int id = app.getResources().getIdentifier(key, "string", app.getPackageName());
                value = id == 0 ? null : app.getString(id);
            }
        }
        if (TextUtils.isEmpty(value)) {
            value = fallback;
        }
        return value == null ? "" : value;
    }

    /**
     * Takes the store from the "ecomm" object of the app details (dependency_json.ecomm):
     * shop_domain (or myshopify_domain) and storefront_access_token. Store settings already set
     * (preferences or resources) stay unless override is true.
     */
    public void updateEcommerce(Context context, JSONObject ecomm, boolean override) {
        if (ecomm == null) {
            return;
        }
        StoreConfig store = StoreConfig.getInstance();
        String domain = ecomm.optString(StoreConfig.KEY_SHOP_DOMAIN, ecomm.optString("myshopify_domain", ""));
        String token = ecomm.optString(StoreConfig.KEY_ACCESS_TOKEN, "");
        boolean changed = false;
        if (!TextUtils.isEmpty(domain) && (override || TextUtils.isEmpty(store.getShopDomain()))) {
            store.setShopDomain(domain);
            changed = true;
        }
        if (!TextUtils.isEmpty(token) && (override || TextUtils.isEmpty(store.getAccessToken()))) {
            store.setAccessToken(token);
            changed = true;
        }
        if (changed) {
            SDKUtility.resetClients();
        }
    }

    // ------------------------------------------------------------------ signed-in customer

    /**
     * {"customer_details": {id, first_name, last_name, email, phone, tags}, "address": the given
     * address as JSON} for hooks, deep-link and referral scripts; "customer_details" only while a
     * customer is signed in.
     */
    public JSONObject getCustomerDetails(Context context, AddressModel address) {
        JSONObject details = new JSONObject();
        try {
            Customer customer = SDKUtility.getCustomer();
            if (customer != null) {
                JSONObject c = new JSONObject();
                c.put("id", customer.id);
                c.put("first_name", customer.firstName);
                c.put("last_name", customer.lastName);
                c.put("email", customer.email);
                c.put("phone", customer.phone);
                c.put("tags", customer.tags == null ? new org.json.JSONArray() : new org.json.JSONArray(customer.tags));
                details.put("customer_details", c);
            }
            if (address != null) {
                details.put("address", new JSONObject(new com.google.gson.Gson().toJson(address)));
            }
        } catch (Exception ignored) {
            // plain values
        }
        return details;
    }

    /** After a sign-in on the login screen: the screens showing the user refresh. */
    public void onLoginSuccess(Context context) {
        if (context == null) {
            return;
        }
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new android.content.Intent("user_update_broadcast"));
    }
}
