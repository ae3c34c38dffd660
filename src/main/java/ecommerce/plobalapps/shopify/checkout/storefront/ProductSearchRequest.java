/*
 * Runs a Storefront product search on the io scheduler. The text and the selected vendor, type and
 * tag filters form one query string, sent as a variable together with the page size, the cursor
 * and the metafield identifiers. The sort key is written into the query text. The same call reads
 * one search match for its productFilters. The answer maps to products, the has-next flag, the end
 * cursor and the filters, and the caller passes that cursor back to get the next page.
 */
package ecommerce.plobalapps.shopify.checkout.storefront;

import android.content.Context;
import android.text.TextUtils;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ecommerce.plobalapps.shopify.buy3.data.mapper.ProductMapper;
import ecommerce.plobalapps.shopify.buy3.services.CollectionQuery;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

/**
 * Storefront product search (products(query:)), 20 a page after the cursor given as tag. The
 * request model's object1 may hold the metafield identifiers to read, object2 the sort order (as
 * CollectionQuery.sortKey reads it), object3 the FilterModels whose selected vendor, product type
 * and tag values narrow the query (vendor:"X" terms, a filter's values ORed). Answers with a
 * ConfigModel: object1 the products (only their first variant with showDefaultVariantOnly),
 * object2 whether a next page exists (Boolean), object3 the page's end cursor, object5 the
 * filters of the search's matches (search(query:).productFilters).
 */
public class ProductSearchRequest {

    /**
     * Sent as "first": products per page.
     */
    static final int PAGE_SIZE = 20;

    private final GraphClient client;
    private final boolean showDefaultVariantOnly;

    public ProductSearchRequest(GraphClient client, Context context, boolean showDefaultVariantOnly) {
        this.client = client;
        this.showDefaultVariantOnly = showDefaultVariantOnly;
    }

    @SuppressWarnings("unchecked")
    public Single<ConfigModel> search(String text, ConfigModel request, String cursor) {
        return Single.fromCallable(() -> {
            List<Storefront.HasMetafieldsIdentifier> identifiers = null;
            // object1 is used only when it is a List; its elements are cast without a check.
            if (request != null && request.object1 instanceof List) {
                identifiers = (List<Storefront.HasMetafieldsIdentifier>) request.object1;
            }
            JSONObject variables = new JSONObject();
            // A null text searches with the filters alone.
            String query = text == null ? "" : text;
            for (FilterModel filter : request != null && request.object3 instanceof List ? (List<FilterModel>) request.object3 : new ArrayList<FilterModel>()) {
                // Only filters with the ids filter.p.vendor, filter.p.product_type and
                // filter.p.tag narrow the query; all others are skipped.
                if (filter.getSelectedValues() == null || !String.valueOf(filter.getId()).matches("filter\\.p\\.(vendor|product_type|tag)")) continue;
                ArrayList<String> terms = new ArrayList<>();
                // substring(9) removes "filter.p.", so vendor with Nike and Acme adds '
                // (vendor:"Nike" OR vendor:"Acme")'. Labels are used, not values.
                for (FilterValueModel value : filter.getSelectedValues()) terms.add(filter.getId().substring(9) + ":\"" + value.getLabel() + "\"");
                if (!terms.isEmpty()) query += " (" + TextUtils.join(" OR ", terms) + ")";
            }
            variables.put("query", query);
            variables.put("first", PAGE_SIZE);
            // The first page has no cursor; later pages pass the previous end cursor.
            if (!TextUtils.isEmpty(cursor)) variables.put("after", cursor);
            variables.put("identifiers", ProductMapper.identifiersJson(identifiers));
            // sortKey gives the key name in [0] and the reverse flag in [1]; both go straight into
            // the query text.
            String[] sortKey = CollectionQuery.sortKey(request == null || request.object2 == null ? null : String.valueOf(request.object2));
            // products(sortKey:) accepts CREATED_AT and RELEVANCE but not the collection-only keys
            // CREATED, MANUAL and COLLECTION_DEFAULT, so those are mapped.
            String key = "CREATED".equals(sortKey[0]) ? "CREATED_AT" : sortKey[0].matches("MANUAL|COLLECTION_DEFAULT") ? "RELEVANCE" : sortKey[0];
            // search(first: 1) is asked only for its productFilters, which describe all matches
            // rather than one page.
            JSONObject data = client.queryGraph(
                    "query($query: String!, $first: Int, $after: String, $identifiers: [HasMetafieldsIdentifier!]!) {"
                            + " products(query: $query, first: $first, after: $after, sortKey: " + key + ", reverse: " + sortKey[1] + ") {"
                            + " pageInfo { hasNextPage endCursor } edges { node { " + ProductMapper.PRODUCT_FIELDS
                            + " } } } search(query: $query, first: 1) { productFilters { id label values { id label count } } } }",
                    variables);
            JSONObject products = data.optJSONObject("products");
            ConfigModel model = new ConfigModel();
            model.object1 = productsOf(products, showDefaultVariantOnly);
            JSONObject pageInfo = products == null ? null : products.optJSONObject("pageInfo");
            // false when pageInfo is missing.
            model.object2 = pageInfo != null && pageInfo.optBoolean("hasNextPage", false);
            // An absent or null end cursor becomes "".
            model.object3 = pageInfo == null || pageInfo.isNull("endCursor") ? "" : pageInfo.optString("endCursor");
            ArrayList<FilterModel> filters = new ArrayList<>();
            JSONArray facets = data.optJSONObject("search") == null ? null : data.getJSONObject("search").optJSONArray("productFilters");
            for (int i = 0; facets != null && i < facets.length(); i++) filters.add(FilterModel.fromJson(facets.getJSONObject(i)));
            // An empty list when the answer has no search filters.
            model.object5 = filters;
            return model;
        }).subscribeOn(Schedulers.io());
    }

    /** The nodes of a product connection as ProductModels. */
    public static ArrayList<ProductModel> productsOf(JSONObject connection, boolean defaultVariantOnly) {
        ArrayList<ProductModel> list = new ArrayList<>();
        // Nodes that toProduct turns into null are left out.
        for (JSONObject node : ProductMapper.edges(connection)) {
            ProductModel product = ProductMapper.toProduct(node);
            if (product == null) continue;
            // Only products with more than one variant are cut down to their first.
            if (defaultVariantOnly && product.getVariantList() != null && product.getVariantList().size() > 1) {
                ArrayList<Variant> first = new ArrayList<>();
                first.add(product.getVariantList().get(0));
                product.setVariantList(first);
            }
            list.add(product);
        }
        return list;
    }
}
