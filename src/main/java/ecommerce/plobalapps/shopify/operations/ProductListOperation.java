/*
 * Reads one page of a collection's products from the Storefront. Request settles its limit at
 * construction. execute then lazily runs one GraphQL collection query, turning the optional sort
 * key into sortKey plus reverse and the cursor into after. Each returned product node is mapped
 * through ProductMapper, and nodes it cannot map are skipped. Nothing is cached, so each
 * subscription queries again.
 */
package ecommerce.plobalapps.shopify.operations;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.buy3.data.mapper.ProductMapper;
import ecommerce.plobalapps.shopify.common.IDutility;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import io.reactivex.Observable;
import privaza.android.baselib.model.ProductModel;

/** The products of a collection for a home page row. */
public final class ProductListOperation {

    private ProductListOperation() {
    }

    /**
     * Up to limit products of the collection (plain or global id), after the cursor ("" for the
     * first), in the collection's own order unless a sort key (Storefront ProductCollectionSortKeys,
     * "_DESC" for reverse) is given.
     */
    public static class Request {

        private final Context context;
        private final String sortKey;
        private final String cursor;
        private final String collectionId;
        private final int limit;

        public Request(Context context, Bundle bundle, String sortKey, String cursor, String collectionId, String limit) {
            this.context = context;
            this.sortKey = sortKey;
            this.cursor = cursor;
            this.collectionId = collectionId;
            // A limit that does not parse as an integer, or that is zero or negative, falls back
            // to 10, and larger ones are capped: "500" gives 250 and "abc" gives 10.
            int count = 10;
            try {
                count = Integer.parseInt(limit);
            } catch (Exception ignored) {
            }
            this.limit = count > 0 ? Math.min(count, 250) : 10;
        }

        /** Emits the product list once (empty when the collection has none); errors when the collection is unknown. */
        public Observable<ArrayList<ProductModel>> execute() {
            return Observable.fromCallable(this::fetch);
        }

        private ArrayList<ProductModel> fetch() throws Exception {
            SDKUtility.getInstance(context);
            String sort = TextUtils.isEmpty(sortKey) ? "COLLECTION_DEFAULT" : sortKey.toUpperCase();
            // "price_desc" becomes "PRICE_DESC" and then sortKey PRICE with reverse true; the five
            // characters cut off are "_DESC".
            boolean reverse = sort.endsWith("_DESC");
            if (reverse) sort = sort.substring(0, sort.length() - 5);
            JSONObject variables = new JSONObject();
            variables.put("id", IDutility.getEndPointwithID("gid://shopify/Collection/", collectionId));
            variables.put("first", limit);
            // An empty cursor is sent as JSON null so the page starts at the collection's first
            // product.
            variables.put("after", TextUtils.isEmpty(cursor) ? JSONObject.NULL : cursor);
            variables.put("sortKey", sort);
            variables.put("reverse", reverse);
            // The empty list fills the required non-null identifiers variable, so no metafields
            // are asked for.
            variables.put("identifiers", new JSONArray());
            String query = "query($id: ID!, $first: Int!, $after: String, $sortKey: ProductCollectionSortKeys, $reverse: Boolean, "
                    + "$identifiers: [HasMetafieldsIdentifier!]!) { collection(id: $id) { "
                    + "products(first: $first, after: $after, sortKey: $sortKey, reverse: $reverse) { "
                    + "edges { node { " + ProductMapper.PRODUCT_FIELDS + " } } } } }";
            JSONObject collection = SDKUtility.graphClient().queryGraph(query, variables).optJSONObject("collection");
            if (collection == null) {
                throw new IllegalStateException("no collection " + collectionId);
            }
            ArrayList<ProductModel> products = new ArrayList<>();
            // Nodes that ProductMapper.toProduct maps to null are dropped, so the list can be
            // shorter than limit even when more products exist.
            for (JSONObject node : ProductMapper.edges(collection.optJSONObject("products"))) {
                ProductModel product = ProductMapper.toProduct(node);
                if (product != null) products.add(product);
            }
            return products;
        }
    }
}
