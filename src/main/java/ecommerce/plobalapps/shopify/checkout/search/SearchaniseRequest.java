/*
 * Runs one Searchanise search on the io scheduler. The TAG gives the page, and page and page size
 * give the start index. Item fields are renamed in place to the names ProductJson reads before
 * mapping. The filter query is appended last, and the result's TAG is the following page.
 */
package ecommerce.plobalapps.shopify.checkout.search;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.checkout.api.Http;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;

/**
 * Searchanise search: GETs the integration's URL with api_key (details "api_key", else the
 * integration's value when the URL is set), q, startIndex, maxResults, sortBy, output=json and
 * the filter query (SearchaniseService.buildFilterQuery), and emits a SearchResult of the
 * "items" (product_id, title, price, list_price, image_link …); TAG is the next page. The first
 * page also carries the collections ("categories") as object3 and the suggestions as object4.
 */
public class SearchaniseRequest {

    /**
     * Sets maxResults and the start index, and a page shorter than this ends the list.
     */
    static final int PAGE_SIZE = 20;

    private final IntegrationsModel integration;
    private final String text;
    private final String tag;
    private final String sort;

    public SearchaniseRequest(Context context, IntegrationsModel integration, String text, String tag, String sort,
                              String sourceScreen) {
        this.integration = integration;
        this.text = text;
        this.tag = tag;
        this.sort = sort;
    }

    public Observable<ConfigModel> request(String filterQuery) {
        return Observable.fromCallable(() -> {
            int page = SearchResult.pageOf(tag);
            JSONObject details = SearchResult.detailsOf(integration);
            // Without an "api_key" in the details, the key is the integration's value only when a
            // URL is set. When the URL is empty, urlOf already uses that value as the URL.
            String key = details.optString("api_key", integration.getUrl() != null && !integration.getUrl().isEmpty()
                    ? integration.getValue() : "");
            String url = Http.param(SearchResult.urlOf(integration), "api_key", key);
            url = Http.param(url, "q", text);
            // Example: page 3 starts at (3−1)×20 = 40.
            url = Http.param(url, "startIndex", String.valueOf((page - 1) * PAGE_SIZE));
            url = Http.param(url, "maxResults", String.valueOf(PAGE_SIZE));
            url = Http.param(url, "sortBy", sort);
            url = Http.param(url, "output", "json");
            url = SearchResult.join(url, filterQuery);
            JSONObject answer = Http.getJson(url, Http.appHeaders());
            JSONArray items = answer.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item == null) continue;
                // Existing fields are kept; only missing ones are filled from list_price,
                // image_link and link.
                if (!item.has("compare_at_price") && item.has("list_price")) item.put("compare_at_price", item.opt("list_price"));
                if (!item.has("image") && item.has("image_link")) item.put("image", item.opt("image_link"));
                if (!item.has("url") && item.has("link")) item.put("url", item.opt("link"));
            }
            // The items array is mapped directly; without one the product list is empty.
            ArrayList<ProductModel> products = ProductJson.products(items == null ? new JSONArray() : items);
            int total = answer.optInt("totalItems", -1);
            // Example: page 2 with totalItems 40 ends, because 40 ≤ 2 × 20.
            boolean end = products.size() < PAGE_SIZE || (total >= 0 && total <= page * PAGE_SIZE);
            ConfigModel model = SearchResult.of(products, String.valueOf(page + 1), text, end);
            // Collections and suggestions come only on page 1, and only when non-empty.
            if (page == 1) {
                JSONArray categories = answer.optJSONArray("categories");
                if (categories != null && categories.length() > 0) model.object3 = SearchResult.categories(categories);
                JSONArray suggestions = answer.optJSONArray("suggestions");
                if (suggestions != null && suggestions.length() > 0) model.object4 = SearchResult.texts(suggestions);
            }
            return model;
        }).subscribeOn(Schedulers.io());
    }
}
