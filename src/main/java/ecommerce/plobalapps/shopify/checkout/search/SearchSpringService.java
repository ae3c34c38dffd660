/*
 * Searches and browses a SearchSpring catalog. search turns a TAG into a page number, and
 * fetchProducts takes a collection and a page. Both go through request, which builds the GET URL,
 * fetches on the io scheduler and emits a SearchResult with the next TAG and an end flag. The
 * shared instance keeps no state.
 */
package ecommerce.plobalapps.shopify.checkout.search;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.checkout.api.Http;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;

/**
 * SearchSpring search: GETs the integration's URL (its "url", else its "value") with q, page, sort and the
 * selected filters ("filter.<id>=<value>") and maps the products ("results", "products") to a SearchResult.
 */
public class SearchSpringService {

    private static SearchSpringService instance;

    /**
     * Creates the one shared instance lazily; synchronized, so parallel first calls can't create
     * two.
     */
    public static synchronized SearchSpringService getInstance() {
        if (instance == null) {
            instance = new SearchSpringService();
        }
        return instance;
    }

    public String buildFilterQuery(ArrayList<FilterModel> filters) {
        // Each selected value adds "&filter.<id>=<value>", URL-encoded, and falls back to its
        // label when its value is empty.
        return SearchResult.filterQuery(filters, "filter.");
    }

    public Observable<ConfigModel> search(Context context, IntegrationsModel integration, String text, String tag,
                                          String filterQuery, boolean showOutOfStock, String sourceScreen) {
        int page = SearchResult.pageOf(tag);
        // Example: TAG "" searches page 1 and hands back TAG "2"; no sort is sent.
        return request(integration, "q", text, String.valueOf(page), filterQuery, "", String.valueOf(page + 1), showOutOfStock);
    }

    public Observable<ConfigModel> fetchProducts(Context context, IntegrationsModel integration, CategoryModel category,
                                                 String page, String filterQuery, String sort, boolean showOutOfStock,
                                                 String sourceScreen) {
        // The handle wins over the category id; with no category the collection value is empty.
        String collection = category == null ? "" : (category.getHandle() != null ? category.getHandle() : category.getCategory_id());
        // The page is sent unchanged, but the next TAG comes from pageOf, so a blank page gives
        // "2".
        return request(integration, "collection", collection, page, filterQuery, sort, String.valueOf(SearchResult.pageOf(page) + 1), showOutOfStock);
    }

    private Observable<ConfigModel> request(IntegrationsModel integration, String name, String value, String page,
                                            String filterQuery, String sort, String tag, boolean showOutOfStock) {
        return Observable.fromCallable(() -> {
            String url = integration.getUrl() != null && !integration.getUrl().isEmpty() ? integration.getUrl() : integration.getValue();
            url = Http.param(url, name, value);
            url = Http.param(url, "page", page);
            url = Http.param(url, "sort", sort);
            // join adds '?' in place of the leading '&' when the URL carries no query yet.
            url = SearchResult.join(url, filterQuery);
            JSONObject answer = Http.getJson(url, Http.appHeaders());
            ArrayList<ProductModel> products = ProductJson.products(answer, "results", "products");
            int total = answer.optInt("total", -1);
            // A page that is neither blank nor numeric makes parseInt throw, which the Observable
            // emits as an error.
            int current = page == null || page.isEmpty() ? 1 : Integer.parseInt(page);
            // Example: total 30 and page 2 with 15 products gives 30 ≤ 30, so the list ends. The
            // count is taken before out-of-stock products are removed.
            boolean end = products.isEmpty() || answer.optBoolean("end", false) || (total >= 0 && total <= current * products.size());
            return SearchResult.of(SearchResult.inStock(products, showOutOfStock), tag, value, end);
        }).subscribeOn(Schedulers.io());
    }
}
