/*
 * Produces one page of collection products filtered by a query string and wraps it in a Bundle.
 * search picks one of three backends per call. Without an integration URL, the query is parsed
 * into ProductFilters for the Storefront collection. The Algolia integration receives the raw
 * query as filters. Any other engine gets a GET URL built from the query, collection and paging.
 * All three yield a ConfigModel, which is flattened into the same Bundle keys, so the caller pages
 * the same way whichever backend answered.
 */
package ecommerce.plobalapps.shopify.checkout;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.shopify.buy3.Storefront;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.zalvevik.app713744883.R;
import ecommerce.plobalapps.shopify.checkout.algolia.AlgoliaSearchService;
import ecommerce.plobalapps.shopify.checkout.api.Http;
import ecommerce.plobalapps.shopify.checkout.api.ProductsApi;
import ecommerce.plobalapps.shopify.checkout.filters.ShopifyFilterBuilder;
import ecommerce.plobalapps.shopify.checkout.search.ProductJson;
import ecommerce.plobalapps.shopify.checkout.search.SearchResult;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;

/**
 * A collection's products narrowed by a filter query ((name:"value" OR …) AND … AND
 * (collectionKey ==id)), a page at a time. Without an integration the Storefront collection is
 * read with the query's terms as ProductFilters (TAG the end cursor); with Algolia its index is
 * queried with the query as filters; with another engine (instantsearchplus, searchtap) its URL
 * is GET with filters, collection, collection_id, page, page_size and sort. Emits a Bundle with
 * REQUEST_STATUS, the products under "product_list", products_end and TAG (the next page).
 */
public class SearchQueryService {

    /**
     * Used both as the requested page size and in end-of-list detection.
     */
    static final int PAGE_SIZE = 20;
    /**
     * Matches name:"value" terms, where value may contain backslash escapes. For example, brand:"A
     * \"B\"" gives group 1 brand and group 2 A \"B\".
     */
    private static final Pattern TERM = Pattern.compile("([\\w.\\-]+):\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final Context context;
    private final String page;
    private final String sort;
    private final String query;
    private final CategoryModel category;
    private final IntegrationsModel integration;

    /**
     * config and sourceScreen are accepted but not kept.
     */
    public SearchQueryService(Context context, JSONObject config, String sourceScreen, String page, String sort,
                              String query, CategoryModel category, IntegrationsModel integration) {
        this.context = context;
        this.page = page;
        this.sort = sort;
        // A null query becomes "", so the Storefront path adds no filters and Http.param drops the
        // filters parameter.
        this.query = query == null ? "" : query;
        this.category = category;
        this.integration = integration;
    }

    public Observable<Bundle> search() {
        return Observable.fromCallable(() -> {
            ConfigModel result;
            String categoryId = category == null ? "" : category.getCategory_id();
            String handle = category == null ? "" : category.getHandle();
            // An integration with an empty URL is treated as no integration.
            if (integration == null || TextUtils.isEmpty(SearchResult.urlOf(integration))) {
                ArrayList<Storefront.ProductFilter> filters = new ArrayList<>();
                Matcher matcher = TERM.matcher(query);
                while (matcher.find()) {
                    // Only escaped quotes are undone; other backslash pairs stay as written.
                    String value = matcher.group(2).replace("\\\"", "\"");
                    // A value starting with { is taken as a whole filter input. Anything else is
                    // built from the term's name and value.
                    filters.add(value.startsWith("{") ? ShopifyFilterBuilder.fromInput(value) : ShopifyFilterBuilder.byId(matcher.group(1), value));
                }
                // page is passed as the cursor; a purely numeric page is read as the first page.
                result = ProductsApi.storefrontCollection(categoryId, handle, page, sort, filters, PAGE_SIZE);
            } else if ("algolia".equals(integration.getType())) {
                // Algolia gets empty search text, and the whole query is sent as its filters.
                result = AlgoliaSearchService.getInstance().query(integration, "", query, SearchResult.pageOf(page),
                        PAGE_SIZE);
            } else {
                int number = SearchResult.pageOf(page);
                String url = Http.param(SearchResult.urlOf(integration), "filters", query);
                url = Http.param(url, "collection", handle);
                url = Http.param(url, "collection_id", categoryId);
                url = Http.param(url, "page", String.valueOf(number));
                url = Http.param(url, "page_size", String.valueOf(PAGE_SIZE));
                url = Http.param(url, "sort", sort);
                JSONObject answer = Http.getJson(url, Http.appHeaders());
                ArrayList<ProductModel> products = ProductJson.products(answer, "items", "products", "results");
                int total = answer.optInt("total", answer.optInt("totalItems", -1));
                // The list ends on a short page, or when a known total is already covered. For
                // example, page 3 with total 60 gives 60 <= 60, so end is true even with a full
                // page. A total of -1 means only the short-page test applies.
                boolean end = products.size() < PAGE_SIZE || (total >= 0 && total <= number * PAGE_SIZE);
                result = SearchResult.of(products, String.valueOf(number + 1), handle, end);
            }
            // Missing keys default to end true and TAG "", so a caller stops paging rather than
            // looping.
            JSONObject status = (JSONObject) result.object2;
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            @SuppressWarnings("unchecked")
            ArrayList<ProductModel> products = (ArrayList<ProductModel>) result.object1;
            bundle.putParcelableArrayList(context.getString(R.string.product_list),
                    products == null ? new ArrayList<ProductModel>() : products);
            bundle.putBoolean("products_end", status.optBoolean("products_end", true));
            bundle.putString("TAG", status.optString("TAG", ""));
            return bundle;
        }).subscribeOn(Schedulers.io());
    }
}
