package ecommerce.plobalapps.shopify.requests.nosto;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.checkout.nosto.NostoRecommendationsTask;
import io.reactivex.Observable;
import privaza.android.baselib.model.ProductModel;

/**
 * The same Nosto recommendations call as NostoRecommendationsTask, under the name one screen
 * (CartFragment) uses; getObservable() emits the recommended products.
 */
public class NostoRequest {

    private final NostoRecommendationsTask task;

    public NostoRequest(Context context, Bundle bundle, String customerId, String productId,
                        String extraDetails, String url) {
        this.task = new NostoRecommendationsTask(context, bundle, customerId, productId, extraDetails, url);
    }

    public Observable<ArrayList<ProductModel>> getObservable() {
        return task.execute();
    }
}
