package ecommerce.plobalapps.shopify.tasks.limespot;

import android.content.Context;
import android.os.Bundle;

import ecommerce.plobalapps.shopify.checkout.limespot.LimespotSetupTask;
import io.reactivex.Observable;

/** The LimeSpot token set-up under the name one cart screen uses; see LimespotSetupTask. */
public class LimespotTask {

    private final LimespotSetupTask task;

    public LimespotTask(Context context) {
        this.task = new LimespotSetupTask(context);
    }

    public Observable<Bundle> execute() {
        return task.execute();
    }
}
