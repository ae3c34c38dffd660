package com.zalvevik.app713744883.checkout;

import android.os.Bundle;
import android.text.TextUtils;

import com.zalvevik.app713744883.R;

import org.json.JSONArray;
import org.json.JSONObject;

import ecommerce.plobalapps.shopify.buy3.config.StoreConfig;
import ecommerce.plobalapps.shopify.checkout.policies.PolicyRequest;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.network.ServerCall;
import ecommerce.plobalapps.shopify.tasks.CustomerRequest;
import privaza.android.baselib.utils.AppGlobals;

/**
 * Content and settings requests:
 * 11 info pages, 38 policies, 34 screen settings (TAG more_page, product),
 * 15 my-account page, 62 delete account,
 * 63 live streams.
 */
class ContentRequests {

    static boolean handle(AppInfoHelper hub, final AppInfoHelper.Request request) {
        String tag = request.data.getString("TAG", "");
        switch (request.what) {
            case 63:
                new Thread(() -> storeLiveStreams(request)).start();
                return true;
            case 11:
                replyPages(request);
                return true;
            case 38:
                new Thread(() -> replyPolicies(request)).start();
                return true;
            case 34:
                if (request.getString(R.string.more_page).equalsIgnoreCase(tag)) {
                    replyMorePageSettings(request);
                    return true;
                }
                if (request.getString(R.string.product).equalsIgnoreCase(tag)) {
                    Bundle b = request.statusBundle(true);
                    b.putBoolean(request.getString(R.string.filter), true);
                    b.putBoolean("show_default_variant_only", false);
                    request.reply(b);
                    return true;
                }
                return false;
            case 15:
                replyMyAccount(request);
                return true;
            case 62:
                new Thread(() -> replyDeleteAccount(hub, request)).start();
                return true;
            default:
                return false;
        }
    }

    /**
     * Svc 11: the info pages, reply {REQUEST_STATUS, TAG: JSON array of {title, url}}. The
     * Storefront the app reads has no pages; the pages are the app details' web-view features
     * that name a page URL (elements_json.webview_url), in menu order.
     */
    private static void replyPages(AppInfoHelper.Request request) {
        JSONArray pages = new JSONArray();
        JSONArray features = AppGlobals.appDetails.getFeatures();
        for (int i = 0; features != null && i < features.length(); i++) {
            JSONObject feature = features.optJSONObject(i);
            JSONObject elements = feature == null ? null : feature.optJSONObject("elements_json");
            if (elements == null || TextUtils.isEmpty(elements.optString("webview_url")) || elements.has("policy")) {
                continue;
            }
            try {
                pages.put(new JSONObject().put("title", feature.optString("feature_name"))
                        .put("url", elements.optString("webview_url")));
            } catch (Exception ignored) {
                // plain values
            }
        }
        Bundle b = request.statusBundle(true);
        b.putString("TAG", pages.toString());
        request.reply(b);
    }

    /**
     * Svc 38: the shop's policies from the Storefront (PolicyRequest), reply {REQUEST_STATUS, TAG:
     * JSON array of {id, title, handle, body, url}}.
     */
    private static void replyPolicies(AppInfoHelper.Request request) {
        Bundle b;
        try {
            Object policies = new PolicyRequest(SDKUtility.graphClient()).buildQuery().execute().blockingFirst();
            b = request.statusBundle(true);
            b.putString("TAG", policies.toString());
        } catch (Exception e) {
            b = request.statusBundle(false);
        }
        request.reply(b);
    }

    /**
     * Svc 34 TAG more_page: the more page's switches, reply {REQUEST_STATUS, is_contact_us (the
     * store has a contact email), is_show_your_love, tag_multi_currency, tag_shopify_currency,
     * tag_multi_lang (settings.language) and the rows' lists}. The more feature's elements_json
     * holds show_your_love, shopify_currency and the lists: currencies (the row shows when there
     * are some; with shopify_currency they are kept as the stored Shopify currency list),
     * languages and stores.
     * tag_more_webview_type is the more feature's elements_json.webview_type when it has one
     * ("external" opens url rows in a Custom Tab, any other value in the app's web view).
     */
    private static void replyMorePageSettings(AppInfoHelper.Request request) {
        Bundle b = request.statusBundle(true);
        JSONObject more = Utility.getInstance(request.context).getConfig(request.getString(R.string.config_shop_more));
        JSONObject moreElements = more == null ? null : more.optJSONObject("elements_json");
        if (moreElements != null && moreElements.has("webview_type")) {
            b.putString(request.getString(R.string.tag_more_webview_type), moreElements.optString("webview_type"));
        }
        b.putBoolean(request.getString(R.string.is_contact_us), !TextUtils.isEmpty(AppGlobals.appDetails.getEmail()));
        JSONObject rows = moreElements == null ? new JSONObject() : moreElements;
        JSONArray currencies = rows.optJSONArray("currencies");
        b.putBoolean(request.getString(R.string.is_show_your_love), rows.optBoolean("show_your_love"));
        b.putBoolean(request.getString(R.string.tag_multi_currency), currencies != null && currencies.length() > 0);
        b.putBoolean(request.getString(R.string.tag_shopify_currency), rows.optBoolean("shopify_currency"));
        b.putString(request.getString(R.string.tag_multi_currency_list), rows.optString("currencies", "[]"));
        if (rows.optBoolean("shopify_currency")) {
            request.context.getSharedPreferences(request.context.getPackageName(), android.content.Context.MODE_PRIVATE).edit()
                    .putString(request.getString(R.string.tag_shopify_currency_list), rows.optString("currencies", "[]")).apply();
        }
        b.putBoolean(request.getString(R.string.tag_multi_lang), AppGlobals.Language.enabled);
        b.putString(request.getString(R.string.tag_multi_lang_list), rows.optString("languages", "[]"));
        b.putString(request.getString(R.string.tag_multi_store_list), rows.optString("stores", "[]"));
        request.reply(b);
    }

    /**
     * Svc 63: the live streams from the app server (GET live-streams, {liveStreamList: [stream]}),
     * stored as they came under livestreamingresponse, which LiveStreamingListActivity lists.
     * Reply {REQUEST_STATUS}.
     */
    private static void storeLiveStreams(AppInfoHelper.Request request) {
        try {
            String streams = ServerCall.get(request.context, "live-streams", null);
            request.context.getSharedPreferences(request.context.getPackageName(), android.content.Context.MODE_PRIVATE).edit()
                    .putString("livestreamingresponse", streams).apply();
            request.replyStatus(true);
        } catch (Exception e) {
            request.replyStatus(false);
        }
    }

    /**
     * Svc 15: the my-account page, reply {REQUEST_STATUS, tag_my_account_show true, TAG: the
     * store's account page URL, https://shop domain/account}.
     */
    private static void replyMyAccount(AppInfoHelper.Request request) {
        String domain = StoreConfig.getInstance().getShopDomain();
        Bundle b = request.statusBundle(!TextUtils.isEmpty(domain));
        b.putBoolean(request.getString(R.string.tag_my_account_show), true);
        if (!TextUtils.isEmpty(domain)) {
            String base = domain.startsWith("http") ? domain : "https://" + domain;
            b.putString("TAG", base.replaceAll("/+$", "") + "/account");
        }
        request.reply(b);
    }

    /**
     * Svc 62: the maker's server deletes the signed-in customer's store account (CustomerRequest,
     * action DELETE), then the customer is signed out as by 23: reply {REQUEST_STATUS,
     * is_user_loged_in, message}; a failure {REQUEST_STATUS false, message}.
     */
    private static void replyDeleteAccount(AppInfoHelper hub, AppInfoHelper.Request request) {
        try {
            new CustomerRequest(request.context, hub.getAppDetails(request.context), SDKUtility.getCustomer(), "DELETE")
                    .getObservable().blockingFirst();
        } catch (Exception e) {
            Bundle b = request.statusBundle(false);
            b.putString("message", request.getString(R.string.unexpected_error));
            request.reply(b);
            return;
        }
        AccountRequests.signOut(request, "Your account has been deleted.");
    }
}
