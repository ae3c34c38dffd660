package ecommerce.plobalapps.shopify.checkout.algolia;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

import ecommerce.plobalapps.shopify.checkout.api.Http;
import ecommerce.plobalapps.shopify.checkout.search.ProductJson;
import ecommerce.plobalapps.shopify.checkout.search.SearchResult;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;

/**
 * Algolia search: POSTs {query, page, hitsPerPage, filters, facets} to the integration's URL (the
 * index's query endpoint, ".../1/indexes/&lt;index&gt;/query") with the X-Algolia-Application-Id and
 * X-Algolia-API-Key headers (details "app_id"/"application_id" and "api_key"/"search_api_key"),
 * and emits a SearchResult of the "hits" (TAG the next page number, 1-based) with the answer's
 * "facets" as object5. The facets asked for are the keys of the filtered facets set before.
 */
public class AlgoliaSearchService {

    static final int PAGE_SIZE = 20;
    private static AlgoliaSearchService instance;

    private JSONObject filteredFacets;

    public static synchronized AlgoliaSearchService getInstance() {
        if (instance == null) {
            instance = new AlgoliaSearchService();
        }
        return instance;
    }

    public void setFilteredFacets(JSONObject facets) {
        this.filteredFacets = facets;
    }

    /** Forgets the facets and the shared instance (the search screen is gone). */
    public void release() {
        filteredFacets = null;
        synchronized (AlgoliaSearchService.class) {
            instance = null;
        }
    }

    public Observable<ConfigModel> search(Context context, String text, IntegrationsModel integration, String tag,
                                          String sourceScreen, String filters) {
        return Observable.fromCallable(() -> query(integration, text, filters, SearchResult.pageOf(tag), PAGE_SIZE))
                .subscribeOn(Schedulers.io());
    }

    /** One page (1-based) of the index, as a SearchResult with the facets as object5. */
    public ConfigModel query(IntegrationsModel integration, String text, String filters, int page, int pageSize)
            throws Exception {
        JSONObject details = SearchResult.detailsOf(integration);
        JSONObject headers = Http.appHeaders();
        headers.put("X-Algolia-Application-Id", details.optString("app_id", details.optString("application_id", "")));
        headers.put("X-Algolia-API-Key", details.optString("api_key", details.optString("search_api_key", "")));
        JSONObject body = new JSONObject();
        body.put("query", text == null ? "" : text);
        body.put("page", page - 1);
        body.put("hitsPerPage", pageSize);
        if (!TextUtils.isEmpty(filters)) body.put("filters", filters);
        JSONArray facets = new JSONArray();
        if (filteredFacets != null) {
            Iterator<String> keys = filteredFacets.keys();
            while (keys.hasNext()) facets.put(keys.next());
        } else {
            facets.put("*");
        }
        body.put("facets", facets);
        JSONObject answer = Http.postJson(SearchResult.urlOf(integration), body, headers);
        ArrayList<ProductModel> products = ProductJson.products(answer, "hits");
        int pages = answer.optInt("nbPages", 0);
        ConfigModel model = SearchResult.of(products, String.valueOf(page + 1), text, products.isEmpty() || page >= pages);
        model.object5 = answer.optJSONObject("facets");
        return model;
    }
}
