package ecommerce.plobalapps.shopify.checkout;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.checkout.api.Http;
import io.reactivex.Observable;

/** Requests an integration's action names by its method. */
public final class ActionRequests {

    private ActionRequests() {
    }

    /** POSTs the details as JSON to the integration's URL; execute() emits the answer as a JSONObject. */
    public static class Post {

        private final String url;
        private final JSONObject params;

        public Post(String url, JSONObject params) {
            this.url = url;
            this.params = params;
        }

        public Observable<Object> execute() {
            return Observable.fromCallable(() -> (Object) Http.postJson(url, params, Http.appHeaders()));
        }
    }
}
