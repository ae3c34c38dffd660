/*
 * Loads one page of a collection's products by collection id and hands it to a
 * ProductListCallback. fetchProducts is fetchFilteredProducts without product filters. Both wrap
 * the blocking CollectionQuery.fetch in a Single and pass it to deliver, which runs it on the io
 * scheduler and answers on the Android main thread. deliver is package-level so
 * HandleProductsService shares the same threading and unpacking.
 */
package ecommerce.plobalapps.shopify.buy3.services;

import android.content.Context;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.buy3.callbacks.ResponseCallbacks;
import ecommerce.plobalapps.shopify.buy3.config.StoreConfig;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.ConfigModel;

/**
 * A collection's products by collection id, a page at a time (cursor paging), sorted and
 * filtered. request.object1 may hold the metafield identifiers to read. The callback gets the
 * products, last cursor, whether more pages follow, and a ConfigModel of 1 collection id,
 * 2 title, 3 metafields, 4 handle.
 */
public class CollectionProductsService {

    private final StoreConfig store;
    private final GraphClient client;
    private final Context context;
    private final String source;
    private final boolean defaultVariantOnly;

    public CollectionProductsService(StoreConfig store, GraphClient client, Context context, String source,
                                     boolean defaultVariantOnly) {
        this.store = store;
        this.client = client;
        this.context = context;
        this.source = source;
        this.defaultVariantOnly = defaultVariantOnly;
    }

    public void fetchProducts(String collectionId, ConfigModel request, String cursor, String sort, String tags,
                              ResponseCallbacks.ProductListCallback callback) {
        // With null filters, only the comma-separated tags, turned into tag filters by
        // CollectionQuery, narrow the products.
        fetchFilteredProducts(null, collectionId, request, cursor, sort, tags, callback);
    }

    public void fetchFilteredProducts(ArrayList<Storefront.ProductFilter> filters, String collectionId, ConfigModel request,
                                      String cursor, String sort, String tags,
                                      ResponseCallbacks.ProductListCallback callback) {
        deliver(Single.fromCallable(() -> CollectionQuery.fetch(client, collectionId, false, request, cursor, sort, tags, filters)),
                callback);
    }

    /**
     * Spreads the Page over the callback's four arguments. Any exception thrown inside the Single,
     * such as the missing-collection one, reaches callback.onError instead.
     */
    static void deliver(Single<CollectionQuery.Page> page, ResponseCallbacks.ProductListCallback callback) {
        page.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> callback.onResponse(result.products, result.lastCursor, result.hasNextPage, result.config),
                        callback::onError);
    }
}
