package ecommerce.plobalapps.shopify.checkout.filters;

import android.content.Context;

import ecommerce.plobalapps.shopify.checkout.api.Http;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/** GETs the search screen's filtered-facets URL and emits the answer text (a JSON object of facets). */
public class FilteredFacetsRequest {

    private final String url;

    public FilteredFacetsRequest(String url, Context context) {
        this.url = url;
    }

    public Observable<String> request() {
        return Observable.fromCallable(() -> Http.get(url, Http.appHeaders())).subscribeOn(Schedulers.io());
    }
}
