/*
 * request() turns the tag into a page number, builds the GET URL from the integration's URL and
 * details, and fetches the JSON answer. It then copies each product's "name" into "title" where
 * the title is missing, so ProductJson can read it. The products are wrapped together with the
 * next page's tag and an end flag. Collections and suggestions are read on the first page only, so
 * they are not repeated on later pages.
 */
package ecommerce.plobalapps.shopify.checkout.klevu;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.checkout.api.Http;
import ecommerce.plobalapps.shopify.checkout.search.ProductJson;
import ecommerce.plobalapps.shopify.checkout.search.SearchResult;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;

/**
 * Klevu search: GETs the integration's URL with ticket (details "ticket" or "api_key"), term,
 * paginationStartsFrom and noOfResults, and emits a SearchResult of the products ("result" or
 * "products"; a product's "name" serves as its title); TAG is the next page. The first page also
 * carries the collections ("categories") as object3 and the suggestions ("suggestions") as object4.
 */
public class KlevuSearchRequest {

    /**
     * This one size sets both how many results are asked for and how far each page is offset.
     */
    static final int PAGE_SIZE = 20;

    private final IntegrationsModel integration;
    private final String text;
    private final String tag;

    public KlevuSearchRequest(Context context, IntegrationsModel integration, String text, String tag,
                              String sourceScreen) {
        this.integration = integration;
        this.text = text;
        this.tag = tag;
    }

    public Observable<ConfigModel> request() {
        return Observable.fromCallable(() -> {
            int page = SearchResult.pageOf(tag);
            JSONObject details = SearchResult.detailsOf(integration);
            String url = Http.param(SearchResult.urlOf(integration), "ticket",
                    details.optString("ticket", details.optString("api_key", "")));
            url = Http.param(url, "term", text);
            // Pages count from 1: page 1 starts at 0, page 2 at 20 and page 3 at 40.
            url = Http.param(url, "paginationStartsFrom", String.valueOf((page - 1) * PAGE_SIZE));
            url = Http.param(url, "noOfResults", String.valueOf(PAGE_SIZE));
            JSONObject answer = Http.getJson(url, Http.appHeaders());
            JSONArray result = answer.optJSONArray("result");
            if (result == null) result = answer.optJSONArray("products");
            // The loop condition also guards against an answer that has neither array.
            for (int i = 0; result != null && i < result.length(); i++) {
                JSONObject product = result.optJSONObject(i);
                // A product that already has a title keeps it.
                if (product != null && !product.has("title") && product.has("name")) {
                    product.put("title", product.opt("name"));
                }
            }
            ArrayList<ProductModel> products = ProductJson.products(result == null ? new JSONArray() : result);
            JSONObject meta = answer.optJSONObject("meta");
            int total = meta == null ? -1 : meta.optInt("totalResultsFound", -1);
            // A short page ends the list, and so does a known total that this page already covers.
            // With 45 results in total, page 2 (45 <= 40 false, 20 items) is not the end, while
            // page 3 (45 <= 60) is. A missing total (-1) leaves only the short-page test.
            boolean end = products.size() < PAGE_SIZE || (total >= 0 && total <= page * PAGE_SIZE);
            ConfigModel model = SearchResult.of(products, String.valueOf(page + 1), text, end);
            if (page == 1) {
                JSONArray categories = answer.optJSONArray("categories");
                // Empty arrays leave object3 and object4 unset, not set to empty lists.
                if (categories != null && categories.length() > 0) model.object3 = SearchResult.categories(categories);
                JSONArray suggestions = answer.optJSONArray("suggestions");
                if (suggestions != null && suggestions.length() > 0) model.object4 = SearchResult.texts(suggestions);
            }
            return model;
        }).subscribeOn(Schedulers.io());
    }
}
