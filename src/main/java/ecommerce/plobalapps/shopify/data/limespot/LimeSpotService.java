package ecommerce.plobalapps.shopify.data.limespot;

import android.content.Context;
import android.os.Bundle;

import ecommerce.plobalapps.shopify.checkout.limespot.LimespotSetupTask;
import io.reactivex.Observable;

/** Renews the store's LimeSpot access token; the work is LimespotSetupTask's (emits its Bundle). */
public class LimeSpotService {

    private final Context context;

    public LimeSpotService(Context context) {
        this.context = context;
    }

    public Observable<Bundle> fetchData() {
        return new LimespotSetupTask(context).execute();
    }
}
