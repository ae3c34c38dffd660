/*
 * Loads one page of a collection's products by handle. It reuses CollectionQuery.fetch with
 * byHandle true, and CollectionProductsService.deliver for threading and callback delivery.
 */
package ecommerce.plobalapps.shopify.buy3.services;

import android.content.Context;

import com.shopify.buy3.GraphClient;

import ecommerce.plobalapps.shopify.buy3.callbacks.ResponseCallbacks;
import ecommerce.plobalapps.shopify.buy3.config.StoreConfig;
import io.reactivex.Single;
import privaza.android.baselib.model.ConfigModel;

/** A collection's products by its handle, a page at a time; the callback as for CollectionProductsService. */
public class HandleProductsService {

    private final GraphClient client;

    public HandleProductsService(StoreConfig store, GraphClient client, Context context, String source,
                                 boolean defaultVariantOnly) {
        this.client = client;
    }

    public void fetchProductsByHandle(String handle, ConfigModel request, String cursor,
                                      ResponseCallbacks.ProductListCallback callback) {
        // No sort, tags or filters are passed, so the page is unfiltered and in the collection's
        // default order. The returned ConfigModel carries the plain collection id.
        CollectionProductsService.deliver(
                Single.fromCallable(() -> CollectionQuery.fetch(client, handle, true, request, cursor, null, null, null)),
                callback);
    }
}
