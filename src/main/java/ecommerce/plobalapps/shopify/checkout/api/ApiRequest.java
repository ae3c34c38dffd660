package ecommerce.plobalapps.shopify.checkout.api;

import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * POSTs params as JSON to an integration's URL with the given headers and emits the answer text
 * (HTML or JSON) once. Callers name the call getObservable(), toObservable() or send(); the
 * canonical one is getObservable().
 */
public class ApiRequest {

    private final String url;
    private final JSONObject params;
    private final JSONObject headers;

    public ApiRequest(String url, JSONObject params, JSONObject headers) {
        this.url = url;
        this.params = params;
        this.headers = headers;
    }

    public Observable<String> getObservable() {
        return Observable.fromCallable(() -> Http.post(url, params, headers)).subscribeOn(Schedulers.io());
    }
}
