/*
 * Looks up a variant's parent product with a Storefront node query and trims that product's
 * variant list down to the requested variant. In the builder form, the constructor and
 * withVariantId only store values, and fetch() runs the blocking static method when the Observable
 * is subscribed. The static method can also be called directly from a background thread.
 */
package ecommerce.plobalapps.shopify.buy3.queries.product;

import android.content.Context;

import com.shopify.buy3.GraphClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

import ecommerce.plobalapps.shopify.buy3.data.mapper.ProductMapper;
import ecommerce.plobalapps.shopify.common.IDutility;
import io.reactivex.Observable;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

/**
 * The product of a variant (plain or global variant id), as a one-element list whose product
 * holds only that variant, so getVariantList().get(0) is the variant asked for. An unknown
 * variant gives an empty list.
 */
public class ProductByVariantQuery {

    private final GraphClient client;
    private String variantId;

    /**
     * The context is accepted but not kept.
     */
    public ProductByVariantQuery(GraphClient client, Context context) {
        this.client = client;
    }

    public ProductByVariantQuery withVariantId(String variantId) {
        this.variantId = variantId;
        return this;
    }

    /**
     * fromCallable defers the network call until subscription. withVariantId must have been called
     * first, or the query is built from a null id.
     */
    public Observable<ArrayList<ProductModel>> fetch() {
        return Observable.fromCallable(() -> fetch(client, variantId));
    }

    /** The blocking query. */
    public static ArrayList<ProductModel> fetch(GraphClient client, String variantId) throws Exception {
        ArrayList<ProductModel> products = new ArrayList<>();
        JSONObject variables = new JSONObject();
        variables.put("id", IDutility.getEndPointwithID("gid://shopify/ProductVariant/", variantId));
        // The query declares $identifiers as a required list, so an empty list must be sent even
        // though no identifiers are wanted.
        variables.put("identifiers", new JSONArray());
        String query = "query($id: ID!, $identifiers: [HasMetafieldsIdentifier!]!) { node(id: $id) { "
                + "... on ProductVariant { id product { " + ProductMapper.PRODUCT_FIELDS + " } } } }";
        JSONObject node = client.queryGraph(query, variables).optJSONObject("node");
        ProductModel product = node == null ? null : ProductMapper.toProduct(node.optJSONObject("product"));
        if (product == null) {
            return products;
        }
        // Ids are compared in their plain form, so a caller's global id and the variant ids in the
        // response match whatever shape each arrives in.
        String wanted = IDutility.plainId(variantId);
        ArrayList<Variant> variants = product.getVariantList();
        if (variants != null) {
            // The iterator's remove is used so entries can be dropped during iteration without a
            // ConcurrentModificationException. Null variants are dropped too. If no variant
            // matches, the product is still returned, with an empty variant list.
            for (Iterator<Variant> it = variants.iterator(); it.hasNext(); ) {
                Variant variant = it.next();
                if (variant == null || !wanted.equals(IDutility.plainId(variant.getVariants_Id()))) {
                    it.remove();
                }
            }
        }
        // The selected id is the plain form, the same form used for matching above.
        product.setSelectedVariantId(wanted);
        products.add(product);
        return products;
    }
}
