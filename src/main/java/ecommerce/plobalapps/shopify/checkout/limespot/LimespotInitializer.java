package ecommerce.plobalapps.shopify.checkout.limespot;

import android.content.Context;
import android.os.Bundle;

import io.reactivex.Observable;

/** The LimeSpot token set-up under the name the home screen uses; see LimespotSetupTask. */
public class LimespotInitializer {

    private final LimespotSetupTask task;

    public LimespotInitializer(Context context) {
        this.task = new LimespotSetupTask(context);
    }

    public Observable<Bundle> initialize() {
        return task.execute();
    }
}
