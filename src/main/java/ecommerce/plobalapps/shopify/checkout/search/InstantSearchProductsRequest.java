/*
 * Fetches one page of InstantSearch+ product results on the io scheduler. The TAG is read as the
 * page to fetch, and the emitted TAG is the page after it. The fixed page size sets both the
 * request and the end-of-list test.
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
import privaza.android.baselib.model.ProductModel;

/**
 * InstantSearch+ products: GETs the section's URL with q, page and page_size and emits a
 * SearchResult of the products ("items", "products" or "results"); TAG is the next page. With
 * withCategories the first page also carries the collections ("categories") as object3, and the
 * suggestions ("suggestions") as object4.
 */
public class InstantSearchProductsRequest {

    /**
     * Sent as page_size and used to detect the last page: a shorter page ends the list.
     */
    static final int PAGE_SIZE = 20;

    private final String url;
    private final String text;
    private final String tag;
    private final boolean showOutOfStock;
    private final boolean withCategories;

    public InstantSearchProductsRequest(Context context, String url, String text, String tag, boolean showOutOfStock,
                                        boolean withCategories) {
        this.url = url;
        this.text = text;
        this.tag = tag;
        this.showOutOfStock = showOutOfStock;
        this.withCategories = withCategories;
    }

    public Observable<ConfigModel> request() {
        return Observable.fromCallable(() -> {
            // A blank or non-numeric TAG means page 1.
            int page = SearchResult.pageOf(tag);
            String address = Http.param(url, "q", text);
            address = Http.param(address, "page", String.valueOf(page));
            address = Http.param(address, "page_size", String.valueOf(PAGE_SIZE));
            JSONObject answer = Http.getJson(address, Http.appHeaders());
            ArrayList<ProductModel> products = ProductJson.products(answer, "items", "products", "results");
            // Reads "total", then "totalItems"; -1 when both are missing turns the total check
            // off.
            int total = answer.optInt("total", answer.optInt("totalItems", -1));
            // Example: on page 2 with a total of 40, 40 ≤ 2 × 20, so the list ends even when the
            // page is full. The count is taken before the stock filter, so hidden products don't
            // end the list early.
            boolean end = products.size() < PAGE_SIZE || (total >= 0 && total <= page * PAGE_SIZE);
            ConfigModel model = SearchResult.of(SearchResult.inStock(products, showOutOfStock),
                    String.valueOf(page + 1), text, end);
            // Collections and suggestions come only with page 1, so later pages appended to the
            // list don't repeat them; empty lists leave object3 and object4 unset.
            if (withCategories && page == 1) {
                JSONArray categories = answer.optJSONArray("categories");
                if (categories != null && categories.length() > 0) {
                    model.object3 = SearchResult.categories(categories);
                }
                JSONArray suggestions = answer.optJSONArray("suggestions");
                if (suggestions != null && suggestions.length() > 0) {
                    model.object4 = SearchResult.texts(suggestions);
                }
            }
            return model;
        }).subscribeOn(Schedulers.io());
    }
}
