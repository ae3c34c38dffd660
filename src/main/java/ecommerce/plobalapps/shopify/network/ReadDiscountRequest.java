package ecommerce.plobalapps.shopify.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.checkout.api.Http;
import io.reactivex.Observable;

/**
 * Asks the store's discount script whether a code exists: POSTs the data to the endpoint and
 * emits its JSON answer ({"data": {"shop": {"priceRules": {...}}}}). The endpoint's path and query
 * are sent to the maker's server (base URL from the settings), which runs the store's scripts.
 */
public class ReadDiscountRequest {

    private final Context context;
    private final JSONObject postData;
    private final String endpoint;

    public ReadDiscountRequest(Context context, JSONObject postData, String endpoint) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.postData = postData;
        this.endpoint = endpoint;
    }

    public Observable<JSONObject> execute() {
        return Observable.fromCallable(() -> Http.postJson(Http.serverUrl(context, pathOf(endpoint)), postData, Http.appHeaders()));
    }

    /** "https://host/scripts/read-discount?store=x" gives "scripts/read-discount?store=x". */
    static String pathOf(String endpoint) {
        Uri uri = Uri.parse(endpoint);
        String path = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
        if (path.startsWith("/")) path = path.substring(1);
        String query = uri.getEncodedQuery();
        return TextUtils.isEmpty(query) ? path : path + "?" + query;
    }
}
