package ecommerce.plobalapps.shopify.checkout;

import android.content.Context;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.checkout.api.Http;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/** POSTs the referral codes of a sign-up (path, query, customer data) to the referral script URL. */
public class ReferralRequest {

    private final String url;
    private final JSONObject params;

    public ReferralRequest(Context context, JSONObject params, String url) {
        this.url = url;
        this.params = params;
    }

    public Observable<JSONObject> execute() {
        return Observable.fromCallable(() -> Http.postJson(url, params, Http.appHeaders())).subscribeOn(Schedulers.io());
    }
}
