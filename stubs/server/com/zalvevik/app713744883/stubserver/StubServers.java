// Test helper: starts the two stand-ins the app talks to, on 127.0.0.1 free ports, over one
// shared Catalog: StorefrontServer (the store's Shopify Storefront API) and AppServer (the app
// maker's server), and points the app's settings at them (pointApp).
package com.zalvevik.app713744883.stubserver;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvevik.app713744883.checkout.AppInfoHelper;

import ecommerce.plobalapps.shopify.buy3.config.StoreConfig;
import privaza.android.baselib.utils.PrefsHelper;

import java.io.IOException;

public final class StubServers implements AutoCloseable {

    public final Catalog catalog;
    public final StorefrontServer storefront;
    public final AppServer appServer;

    private StubServers(Catalog catalog, StorefrontServer storefront, AppServer appServer) {
        this.catalog = catalog;
        this.storefront = storefront;
        this.appServer = appServer;
    }

    /** Loads catalog.json and appserver.json and starts both servers. */
    public static StubServers start() throws IOException {
        Catalog catalog = Catalog.load();
        StorefrontServer storefront = new StorefrontServer(catalog).start();
        AppServer appServer;
        try {
            appServer = new AppServer(catalog).start();
        } catch (IOException | RuntimeException e) {
            storefront.stop();
            throw e;
        }
        return new StubServers(catalog, storefront, appServer);
    }

    /**
     * Writes the app's settings (preferences file PrefsHelper.SETTINGS_FILE): shop_domain
     * ("http://127.0.0.1:port"), storefront_access_token, storefront_api_version, base_url and the
     * app's keys for the maker's server (app_id, api_key), and reloads StoreConfig from them.
     */
    public StubServers pointApp(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences prefs = app.getSharedPreferences(PrefsHelper.SETTINGS_FILE, Context.MODE_PRIVATE);
        prefs.edit()
                .putString(StoreConfig.KEY_SHOP_DOMAIN, storefront.shopDomain())
                .putString(StoreConfig.KEY_ACCESS_TOKEN, storefront.accessToken())
                .putString(StoreConfig.KEY_API_VERSION, storefront.apiVersion())
                .putString(PrefsHelper.KEY_BASE_URL, appServer.baseUrl())
                .putString(AppInfoHelper.KEY_APP_ID, appServer.appId())
                .putString(AppInfoHelper.KEY_API_KEY, appServer.apiKey())
                .commit();
        StoreConfig.getInstance().load(app);
        return this;
    }

    @Override
    public void close() {
        appServer.stop();
        storefront.stop();
    }
}
