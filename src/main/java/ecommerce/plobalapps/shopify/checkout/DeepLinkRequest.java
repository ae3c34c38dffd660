package ecommerce.plobalapps.shopify.checkout;

import android.content.Context;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.checkout.api.Http;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/** POSTs a deep link's path and query (with the customer's data) to the deep link script URL. */
public class DeepLinkRequest {

    private final String url;
    private final JSONObject params;

    public DeepLinkRequest(Context context, JSONObject params, String url) {
        this.url = url;
        this.params = params;
    }

    public Observable<JSONObject> send() {
        return Observable.fromCallable(() -> Http.postJson(url, params, Http.appHeaders())).subscribeOn(Schedulers.io());
    }
}
