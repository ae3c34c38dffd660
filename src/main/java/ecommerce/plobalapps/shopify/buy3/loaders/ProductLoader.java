/*
 * Fetches one product for a product screen and answers through an ApiClient.ResponseCallback.
 * fetch wraps the work in a Single running on Schedulers.io. That work builds a global id, calls
 * ProductMapper.fetchByIds with the request's metafield identifiers, and optionally marks a
 * variant as selected. The product or any error is delivered on the Android main thread.
 */
package ecommerce.plobalapps.shopify.buy3.loaders;

import android.content.Context;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ecommerce.plobalapps.shopify.buy3.api.ApiClient;
import ecommerce.plobalapps.shopify.buy3.config.StoreConfig;
import ecommerce.plobalapps.shopify.buy3.data.mapper.ProductMapper;
import ecommerce.plobalapps.shopify.common.IDutility;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;

/**
 * One product by id (plain or global), with the metafields named in request.object1
 * (a list of Storefront.HasMetafieldsIdentifier; null for none). The callback gets the ProductModel.
 */
public class ProductLoader {

    private final GraphClient client;

    public ProductLoader(StoreConfig store, GraphClient client, Context context, String source) {
        this.client = client;
    }

    /** selectedVariant: the index of the variant to mark selected, -1 for none. */
    @SuppressWarnings("unchecked")
    public void fetch(String productId, ConfigModel request, int selectedVariant, ApiClient.ResponseCallback callback) {
        Single.fromCallable(() -> {
            // A null request, or an object1 that is not a List, means no metafields are requested.
            List<Storefront.HasMetafieldsIdentifier> identifiers = request != null && request.object1 instanceof List
                    ? (List<Storefront.HasMetafieldsIdentifier>) request.object1 : null;
            ArrayList<ProductModel> products = ProductMapper.fetchByIds(client,
                    Collections.singletonList(IDutility.getEndPointwithID("gid://shopify/Product/", productId)), identifiers);
            // An empty result, whether from an unknown id or a node that is not a product, becomes
            // an error, so onResponse never receives null.
            if (products.isEmpty()) {
                throw new IllegalStateException("no product " + productId);
            }
            ProductModel product = products.get(0);
            // An index outside the variant list is ignored; for example, index 2 on a product with
            // two variants leaves no variant selected.
            if (selectedVariant >= 0 && product.getVariantList() != null && selectedVariant < product.getVariantList().size()) {
                product.setSelectedVariantId(product.getVariantList().get(selectedVariant).getVariants_Id());
            }
            return product;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onResponse, callback::onError);
    }
}
