package ecommerce.plobalapps.shopify.checkout.search;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import ecommerce.plobalapps.shopify.checkout.api.Http;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.ConfigModel;

/**
 * InstantSearch+ keyword suggestions: GETs the section's URL with q and emits a SearchResult
 * without products whose object4 is the keywords ("keywords", "suggestions" or "words": texts or
 * objects with a keyword or name).
 */
public class InstantSearchKeywordsRequest {

    private final String url;
    private final String text;
    private final String tag;

    public InstantSearchKeywordsRequest(Context context, String url, String text, String tag, boolean showOutOfStock) {
        this.url = url;
        this.text = text;
        this.tag = tag;
    }

    public Observable<ConfigModel> request() {
        return Observable.fromCallable(() -> {
            JSONObject answer = Http.getJson(Http.param(url, "q", text), Http.appHeaders());
            JSONArray keywords = answer.optJSONArray("keywords");
            if (keywords == null) keywords = answer.optJSONArray("suggestions");
            if (keywords == null) keywords = answer.optJSONArray("words");
            ConfigModel model = SearchResult.of(null, tag, text, true);
            model.object4 = SearchResult.texts(keywords);
            return model;
        }).subscribeOn(Schedulers.io());
    }
}
