package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.checkout.api.Http;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/** POSTs a JSON object to a customer script (search, update) and emits the answer text. */
public class ScriptPostRequest {

    private final String url;
    private final JSONObject params;

    public ScriptPostRequest(Context context, JSONObject params, String url) {
        this.url = url;
        this.params = params;
    }

    public Observable<String> getObservable() {
        return Observable.fromCallable(() -> Http.post(url, params, Http.appHeaders())).subscribeOn(Schedulers.io());
    }
}
