package ecommerce.plobalapps.shopify.checkout.hooks;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.checkout.api.Http;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/** POSTs the cart's details to an integration hook URL and emits its answer ({"actions": [...]}). */
public class HookRequestTask {

    private final String url;
    private final JSONObject params;

    public HookRequestTask(String url, JSONObject params) {
        this.url = url;
        this.params = params;
    }

    public Observable<JSONObject> execute() {
        return Observable.fromCallable(() -> Http.postJson(url, params, Http.appHeaders())).subscribeOn(Schedulers.io());
    }
}
