package ecommerce.plobalapps.shopify.checkout;

import android.content.Context;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.checkout.api.Http;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * POSTs an event's details to an integration hook URL. The hook answers with {"actions": [...]}.
 * execute() emits the answer text; getObservable() the answer as a JSONObject (callers disagree on
 * the type, so both are kept).
 */
public class HookRequest {

    private final String url;
    private final JSONObject params;

    public HookRequest(Context context, JSONObject params, String url) {
        this(url, params);
    }

    public HookRequest(String url, JSONObject params) {
        this.url = url;
        this.params = params;
    }

    public Observable<String> execute() {
        return Observable.fromCallable(() -> Http.post(url, params, Http.appHeaders())).subscribeOn(Schedulers.io());
    }

    public Observable<JSONObject> getObservable() {
        return Observable.fromCallable(() -> Http.postJson(url, params, Http.appHeaders())).subscribeOn(Schedulers.io());
    }
}
