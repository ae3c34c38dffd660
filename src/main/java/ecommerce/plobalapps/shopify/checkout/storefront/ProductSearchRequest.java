package ecommerce.plobalapps.shopify.checkout.storefront;

import android.content.Context;
import android.text.TextUtils;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ecommerce.plobalapps.shopify.buy3.data.mapper.ProductMapper;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

/**
 * Storefront product search (products(query:)), 20 a page after the cursor given as tag. The
 * request model's object1 may hold the metafield identifiers to read. Answers with a ConfigModel:
 * object1 the products (only their first variant with showDefaultVariantOnly), object2 whether a
 * next page exists (Boolean), object3 the page's end cursor.
 */
public class ProductSearchRequest {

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
            if (request != null && request.object1 instanceof List) {
                identifiers = (List<Storefront.HasMetafieldsIdentifier>) request.object1;
            }
            JSONObject variables = new JSONObject();
            variables.put("query", text == null ? "" : text);
            variables.put("first", PAGE_SIZE);
            if (!TextUtils.isEmpty(cursor)) variables.put("after", cursor);
            variables.put("identifiers", ProductMapper.identifiersJson(identifiers));
            JSONObject products = client.queryGraph(
                    "query($query: String, $first: Int, $after: String, $identifiers: [HasMetafieldsIdentifier!]!) {"
                            + " products(query: $query, first: $first, after: $after, sortKey: RELEVANCE) {"
                            + " pageInfo { hasNextPage endCursor } edges { node { " + ProductMapper.PRODUCT_FIELDS
                            + " } } } }", variables).optJSONObject("products");
            ConfigModel model = new ConfigModel();
            model.object1 = productsOf(products, showDefaultVariantOnly);
            JSONObject pageInfo = products == null ? null : products.optJSONObject("pageInfo");
            model.object2 = pageInfo != null && pageInfo.optBoolean("hasNextPage", false);
            model.object3 = pageInfo == null || pageInfo.isNull("endCursor") ? "" : pageInfo.optString("endCursor");
            return model;
        }).subscribeOn(Schedulers.io());
    }

    /** The nodes of a product connection as ProductModels. */
    public static ArrayList<ProductModel> productsOf(JSONObject connection, boolean defaultVariantOnly) {
        ArrayList<ProductModel> list = new ArrayList<>();
        for (JSONObject node : ProductMapper.edges(connection)) {
            ProductModel product = ProductMapper.toProduct(node);
            if (product == null) continue;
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
