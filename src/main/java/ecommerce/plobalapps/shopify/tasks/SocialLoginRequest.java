package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;

import ecommerce.plobalapps.shopify.checkout.api.Http;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/** GETs the social login URL (which carries the provider's token) and emits the answer text. */
public class SocialLoginRequest {

    private final String url;

    public SocialLoginRequest(String url, Context context) {
        this.url = url;
    }

    public Observable<String> getObservable() {
        return Observable.fromCallable(() -> Http.get(url, Http.appHeaders())).subscribeOn(Schedulers.io());
    }
}
