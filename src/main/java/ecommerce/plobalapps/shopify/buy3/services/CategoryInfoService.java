/*
 * Reads a collection's id, title, handle and requested metafields from the Storefront API, by
 * handle or by id, without its products. Both public methods feed one private fetch, which builds
 * a GraphQL query whose argument name and type vary. It runs the blocking call on the io scheduler
 * and gives the callback either the mapped ConfigModel or the error on the Android main thread.
 */
package ecommerce.plobalapps.shopify.buy3.services;

import android.content.Context;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;

import org.json.JSONObject;

import java.util.List;

import ecommerce.plobalapps.shopify.buy3.callbacks.ResponseCallbacks;
import ecommerce.plobalapps.shopify.buy3.config.StoreConfig;
import ecommerce.plobalapps.shopify.buy3.data.mapper.ProductMapper;
import ecommerce.plobalapps.shopify.common.IDutility;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.ConfigModel;

/**
 * A collection's details without its products, by handle or id: the callback gets a ConfigModel
 * of 1 collection id (plain), 2 title, 3 metafields (those named in request.object1), 4 handle.
 */
public class CategoryInfoService {

    private final GraphClient client;

    public CategoryInfoService(StoreConfig store, GraphClient client, Context context) {
        this.client = client;
    }

    public void fetchByHandle(String handle, ConfigModel request, ResponseCallbacks.ConfigCallback callback) {
        fetch("handle", "String!", handle, request, callback);
    }

    public void fetchById(String id, ConfigModel request, ResponseCallbacks.ConfigCallback callback) {
        fetch("id", "ID!", IDutility.getEndPointwithID("gid://shopify/Collection/", id), request, callback);
    }

    @SuppressWarnings("unchecked")
    private void fetch(String argument, String type, String value, ConfigModel request,
                       ResponseCallbacks.ConfigCallback callback) {
        Single.fromCallable(() -> {
            // Metafield identifiers are taken only when request.object1 is a List; otherwise null
            // goes to ProductMapper.identifiersJson, whose output still fills the required
            // $identifiers variable.
            List<Storefront.HasMetafieldsIdentifier> identifiers = request != null && request.object1 instanceof List
                    ? (List<Storefront.HasMetafieldsIdentifier>) request.object1 : null;
            JSONObject variables = new JSONObject();
            variables.put(argument, value);
            variables.put("identifiers", ProductMapper.identifiersJson(identifiers));
            // argument and type are spliced into both the variable declaration and the
            // collection() call, while the value travels only as a variable. For example,
            // fetchByHandle yields query($handle: String!, ...) { collection(handle: $handle) ...
            // }.
            String query = "query($" + argument + ": " + type + ", $identifiers: [HasMetafieldsIdentifier!]!) { collection("
                    + argument + ": $" + argument + ") { id title handle metafields(identifiers: $identifiers) { namespace key value type } } }";
            JSONObject collection = client.queryGraph(query, variables).optJSONObject("collection");
            // An unknown handle or id gives a null collection, which is turned into an error, so
            // callback.onError fires instead of onResponse with empty fields.
            if (collection == null) throw new IllegalStateException("no collection " + value);
            ConfigModel config = new ConfigModel();
            // The global id in the answer is reduced with IDutility.plainId, whichever form the
            // caller used.
            config.object1 = IDutility.plainId(collection.optString("id"));
            // The isNull checks keep a JSON null title or handle as Java null rather than letting
            // optString turn it into text.
            config.object2 = collection.isNull("title") ? null : collection.optString("title");
            config.object3 = ProductMapper.toMetaFields(collection.optJSONArray("metafields"));
            config.object4 = collection.isNull("handle") ? null : collection.optString("handle");
            return config;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onResponse, callback::onError);
    }
}
