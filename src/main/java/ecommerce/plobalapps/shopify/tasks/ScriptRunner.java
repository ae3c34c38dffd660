package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.checkout.api.Http;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/** POSTs the customer's details to a login hook script and emits the answer text (JSON). */
public class ScriptRunner {

    private final String url;
    private final JSONObject params;

    public ScriptRunner(Context context, JSONObject params, String url) {
        this.url = url;
        this.params = params;
    }

    public Observable<String> getObservable() {
        return Observable.fromCallable(() -> Http.post(url, params, Http.appHeaders())).subscribeOn(Schedulers.io());
    }
}
