/*
 * Loads one page of a collection's products, either from a search integration's HTTP endpoint or
 * from the Storefront GraphQL API. getCategoryProducts picks the backend on the io scheduler.
 * storefrontCollection builds the GraphQL variables and query text, then turns the answer's
 * pageInfo into the next cursor and the end flag. Both paths return a SearchResult, so callers
 * page through either with the same TAG and end handling.
 */
package ecommerce.plobalapps.shopify.checkout.api;

import android.content.Context;
import android.text.TextUtils;

import com.shopify.buy3.Storefront;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ecommerce.plobalapps.shopify.buy3.data.mapper.ProductMapper;
import ecommerce.plobalapps.shopify.buy3.services.CollectionQuery;
import ecommerce.plobalapps.shopify.checkout.search.ProductJson;
import ecommerce.plobalapps.shopify.checkout.search.SearchResult;
import ecommerce.plobalapps.shopify.checkout.storefront.ProductSearchRequest;
import ecommerce.plobalapps.shopify.common.IDutility;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;

/**
 * A collection's products, a page at a time, as a SearchResult (TAG the next page). With a search
 * integration: GETs its URL with collection (the handle), collection_id, page, page_size and
 * sort, reading "items", "products" or "results". Without one: the Storefront collection's
 * products (TAG the end cursor).
 */
public class ProductsApi {

    /**
     * Lazily created and guarded by the synchronized getter; it holds no per-call state.
     */
    private static ProductsApi instance;

    public static synchronized ProductsApi getInstance() {
        if (instance == null) {
            instance = new ProductsApi();
        }
        return instance;
    }

    public Observable<ConfigModel> getCategoryProducts(Context context, String categoryId, String handle, String sort,
                                                       IntegrationsModel integration, String page,
                                                       String sourceScreen, int pageSize) {
        // Clamped to at least 1, so 0 or a negative size still fetches one item per page and end
        // detection stays meaningful.
        final int size = Math.max(pageSize, 1);
        return Observable.fromCallable(() -> {
            // Without an integration URL, the Storefront collection is read unfiltered.
            if (integration == null || TextUtils.isEmpty(SearchResult.urlOf(integration))) {
                return storefrontCollection(categoryId, handle, page, sort, null, size);
            }
            // Integration paging is by number, starting from pageOf's reading of the TAG.
            int number = SearchResult.pageOf(page);
            String url = Http.param(SearchResult.urlOf(integration), "collection", handle);
            url = Http.param(url, "collection_id", categoryId);
            url = Http.param(url, "page", String.valueOf(number));
            url = Http.param(url, "page_size", String.valueOf(size));
            // Empty handle, id or sort values are left out of the URL by Http.param.
            url = Http.param(url, "sort", sort);
            JSONObject answer = Http.getJson(url, Http.appHeaders());
            ArrayList<ProductModel> products = ProductJson.products(answer, "items", "products", "results");
            // -1 marks an unknown total when neither key is present.
            int total = answer.optInt("total", answer.optInt("totalItems", -1));
            // For example, page 2 with size 20 and total 35 gives 35 <= 40, so this is the last
            // page.
            boolean end = products.size() < size || (total >= 0 && total <= number * size);
            // The next TAG is the following page number, and the handle is passed as the result's
            // text.
            return SearchResult.of(products, String.valueOf(number + 1), handle, end);
        }).subscribeOn(Schedulers.io());
    }

    /**
     * One page of a Storefront collection (by id, else handle) after the cursor (empty or a page
     * number is the first page), filtered; sort is the app's sort order (TITLE_DESC …, empty for
     * the collection's own), as CollectionQuery.sortKey reads it.
     */
    public static ConfigModel storefrontCollection(String categoryId, String handle, String cursor, String sort,
                                                   List<Storefront.ProductFilter> filters, int pageSize)
            throws Exception {
        // An id wins over the handle when both are given.
        boolean byId = !TextUtils.isEmpty(categoryId);
        JSONObject variables = new JSONObject();
        if (byId) {
            // A bare id is turned into a collection gid for the id variable.
            variables.put("id", IDutility.getEndPointwithID("gid://shopify/Collection/", categoryId));
        } else {
            variables.put("handle", handle == null ? "" : handle);
        }
        variables.put("first", pageSize);
        // A cursor made only of digits is a page number from integration paging, not a Storefront
        // cursor. "1" and "2" alike therefore fetch from the start.
        if (!TextUtils.isEmpty(cursor) && !cursor.matches("\\d+")) variables.put("after", cursor);
        JSONArray filterJson = new JSONArray();
        if (filters != null) {
            for (Storefront.ProductFilter filter : filters) filterJson.put(filter.toJson());
        }
        // Always sent, as an empty array when there are no filters.
        variables.put("filters", filterJson);
        variables.put("identifiers", ProductMapper.identifiersJson(null));
        // Sort key and reverse flag are spliced into the query text rather than passed as
        // variables.
        String[] sortKey = CollectionQuery.sortKey(sort);
        // The variable declaration and the collection argument switch between id and handle to
        // match the variables built above.
        JSONObject data = SDKUtility.graphClient().queryGraph(
                "query(" + (byId ? "$id: ID" : "$handle: String") + ", $first: Int, $after: String, $filters: [ProductFilter!],"
                        + " $identifiers: [HasMetafieldsIdentifier!]!) { collection(" + (byId ? "id: $id" : "handle: $handle")
                        + ") { products(first: $first, after: $after, filters: $filters, sortKey: " + sortKey[0]
                        + ", reverse: " + sortKey[1] + ") {"
                        + " pageInfo { hasNextPage endCursor } edges { node { " + ProductMapper.PRODUCT_FIELDS
                        + " } } } } }", variables);
        // An unknown collection leaves every step null. more is then false, next is "" and the
        // result is the end, with products read from null.
        JSONObject collection = data.optJSONObject("collection");
        JSONObject products = collection == null ? null : collection.optJSONObject("products");
        JSONObject pageInfo = products == null ? null : products.optJSONObject("pageInfo");
        boolean more = pageInfo != null && pageInfo.optBoolean("hasNextPage", false);
        // A null endCursor becomes an empty TAG instead of the text "null".
        String next = pageInfo == null || pageInfo.isNull("endCursor") ? "" : pageInfo.optString("endCursor");
        // The end flag is the inverse of hasNextPage; the handle goes in as the result's text.
        return SearchResult.of(ProductSearchRequest.productsOf(products, false), next, handle, !more);
    }
}
