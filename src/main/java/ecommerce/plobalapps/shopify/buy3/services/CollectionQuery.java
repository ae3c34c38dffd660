/*
 * Builds and runs one Storefront GraphQL query for a collection plus one page of its products,
 * then maps the JSON answer into a Page. fetch blocks and throws, so callers wrap it in a Single
 * and choose the threads. It assembles the variables (key, page size, cursor, sort, filters,
 * metafield identifiers) and picks the handle or id form of the query. It then walks the product
 * edges to collect products and the last cursor. sortKey turns free sort text into a
 * ProductCollectionSortKeys value and a reverse flag that fetch sends along.
 */
package ecommerce.plobalapps.shopify.buy3.services;

import android.text.TextUtils;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ecommerce.plobalapps.shopify.buy3.data.mapper.ProductMapper;
import ecommerce.plobalapps.shopify.common.IDutility;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;

/**
 * One page of a collection's products (by id or handle), with sort key, tags and product
 * filters, as the services hand it on: products, last cursor, whether more follow, and a
 * ConfigModel of 1 collection id, 2 title, 3 metafields, 4 handle.
 */
public final class CollectionQuery {

    /**
     * Each request asks for this many products; pageInfo.hasNextPage tells whether another call
     * with lastCursor is needed.
     */
    static final int PAGE_SIZE = 20;

    private CollectionQuery() {
    }

    /**
     * The defaults matter: lastCursor stays "" and hasNextPage stays false when the collection has
     * no products, and config starts empty until fetch fills its four fields.
     */
    static final class Page {
        ArrayList<ProductModel> products = new ArrayList<>();
        String lastCursor = "";
        boolean hasNextPage;
        ConfigModel config = new ConfigModel();
    }

    /**
     * Fetches the page after the cursor ("" for the first). byHandle picks which of key it is.
     * The collection id is returned as the caller gave it (global or plain).
     */
    @SuppressWarnings("unchecked")
    static Page fetch(GraphClient client, String key, boolean byHandle, ConfigModel request, String cursor,
                      String sort, String tags, List<Storefront.ProductFilter> filters) throws Exception {
        List<Storefront.HasMetafieldsIdentifier> identifiers = null;
        if (request != null && request.object1 instanceof List) {
            identifiers = (List<Storefront.HasMetafieldsIdentifier>) request.object1;
        }
        JSONObject variables = new JSONObject();
        // Only the id form is widened to a global id; a handle is sent as given.
        variables.put(byHandle ? "handle" : "id", byHandle ? key : IDutility.getEndPointwithID("gid://shopify/Collection/", key));
        variables.put("first", PAGE_SIZE);
        // A null or empty cursor becomes JSON null, so $after is null and the first page comes
        // back; any other cursor continues after that edge.
        variables.put("after", TextUtils.isEmpty(cursor) ? JSONObject.NULL : cursor);
        variables.put("identifiers", ProductMapper.identifiersJson(identifiers));
        String[] sortKey = sortKey(sort);
        variables.put("sortKey", sortKey[0]);
        // sortKey always returns two entries, the second being "true" or "false", so parseBoolean
        // yields the reverse flag.
        variables.put("reverse", Boolean.parseBoolean(sortKey[1]));
        JSONArray filterArray = new JSONArray();
        if (filters != null) {
            // Explicit ProductFilter objects go first, and tag filters from the tags text are
            // appended after them in the same array.
            for (Storefront.ProductFilter filter : filters) filterArray.put(filter.toJson());
        }
        if (!TextUtils.isEmpty(tags)) {
            // Tags are split on commas, trimmed, and blank entries dropped; for example, "red,
            // ,sale" yields tag filters for "red" and "sale" only.
            for (String tag : tags.split(",")) {
                if (!tag.trim().isEmpty()) filterArray.put(new Storefront.ProductFilter().setTag(tag.trim()).toJson());
            }
        }
        variables.put("filters", filterArray);
        String query = "query(" + (byHandle ? "$handle: String!" : "$id: ID!")
                + ", $first: Int!, $after: String, $sortKey: ProductCollectionSortKeys, $reverse: Boolean, "
                + "$filters: [ProductFilter!], $identifiers: [HasMetafieldsIdentifier!]!) { "
                + "collection(" + (byHandle ? "handle: $handle" : "id: $id") + ") { id title handle "
                + "metafields(identifiers: $identifiers) { namespace key value type } "
                + "products(first: $first, after: $after, sortKey: $sortKey, reverse: $reverse, filters: $filters) { "
                + "pageInfo { hasNextPage } edges { cursor node { " + ProductMapper.PRODUCT_FIELDS + " } } } } }";
        JSONObject collection = client.queryGraph(query, variables).optJSONObject("collection");
        if (collection == null) {
            throw new IllegalStateException("no collection " + key);
        }
        Page page = new Page();
        String id = collection.optString("id");
        page.config.object1 = key != null && !byHandle && !key.startsWith("gid://") ? IDutility.plainId(id)
                : byHandle ? IDutility.plainId(id) : id;
        page.config.object2 = collection.isNull("title") ? null : collection.optString("title");
        JSONArray metafields = collection.optJSONArray("metafields");
        // A missing metafields array leaves object3 null rather than an empty list.
        page.config.object3 = metafields == null ? null : ProductMapper.toMetaFields(metafields);
        page.config.object4 = collection.isNull("handle") ? null : collection.optString("handle");
        JSONObject products = collection.optJSONObject("products");
        if (products != null) {
            JSONObject pageInfo = products.optJSONObject("pageInfo");
            // With no pageInfo, hasNextPage stays false, so callers stop paging.
            page.hasNextPage = pageInfo != null && pageInfo.optBoolean("hasNextPage");
            JSONArray edges = products.optJSONArray("edges");
            for (int i = 0; edges != null && i < edges.length(); i++) {
                JSONObject edge = edges.optJSONObject(i);
                // Null edges are skipped entirely. An edge whose node maps to a null product is
                // not added, but its cursor still moves lastCursor forward.
                if (edge == null) continue;
                ProductModel product = ProductMapper.toProduct(edge.optJSONObject("node"));
                if (product != null) page.products.add(product);
                // The previous cursor serves as the fallback, so an edge without a cursor keeps
                // the last one seen, and lastCursor ends on the final edge returned.
                page.lastCursor = edge.optString("cursor", page.lastCursor);
            }
        }
        return page;
    }

    /**
     * The Storefront sort key and reverse flag of a sort text: a key (BEST_SELLING, PRICE, TITLE,
     * CREATED, MANUAL, COLLECTION_DEFAULT, RELEVANCE, ID, optionally with "_DESC") or a theme
     * sort value (price-ascending, created-descending, best-selling, title-ascending …).
     */
    public static String[] sortKey(String sort) {
        // Null or empty sort text means the collection's own order, not reversed.
        if (TextUtils.isEmpty(sort)) return new String[]{"COLLECTION_DEFAULT", "false"};
        // Normalising turns " price-descending" into "PRICE_DESCENDING", which sets reverse to
        // true and is stripped to "PRICE", giving {"PRICE","true"}. Likewise, "title-ascending"
        // gives {"TITLE","false"}.
        String text = sort.trim().toUpperCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
        boolean reverse = text.endsWith("_DESC") || text.endsWith("_DESCENDING");
        // Only a trailing direction suffix is removed, so "BEST_SELLING" keeps its inner
        // underscore and "CREATED_AT_ASCENDING" becomes "CREATED_AT".
        text = text.replaceAll("_(ASC|DESC|ASCENDING|DESCENDING)$", "");
        switch (text) {
            case "PRICE": case "TITLE": case "CREATED": case "BEST_SELLING": case "MANUAL":
            case "COLLECTION_DEFAULT": case "RELEVANCE": case "ID":
                return new String[]{text, String.valueOf(reverse)};
            // A theme value such as "alpha-descending" maps to {"TITLE","true"}.
            case "ALPHA": return new String[]{"TITLE", String.valueOf(reverse)};
            case "CREATED_AT": return new String[]{"CREATED", String.valueOf(reverse)};
            // Unknown keys fall back to COLLECTION_DEFAULT and drop any descending suffix; for
            // example, "newest_desc" gives {"COLLECTION_DEFAULT","false"}.
            default: return new String[]{"COLLECTION_DEFAULT", "false"};
        }
    }
}
