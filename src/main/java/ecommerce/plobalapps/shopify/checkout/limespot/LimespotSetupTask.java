/*
 * isRequestRunning is raised before the call and lowered in finally, so it drops back even when
 * the request or the parsing throws. tokenRequested and the stored values change only when an
 * answer arrives. Besides the expiry, the token itself is also written to the preferences, under
 * LIMESPOT_TOKEN.
 */
package ecommerce.plobalapps.shopify.checkout.limespot;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.checkout.api.Http;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.utils.AppGlobals;

/**
 * Gets the store's LimeSpot access token from the maker's server ("limespot/token"), keeps it in
 * AppGlobals.LimeSpot.token and its expiry (ms) in the app's preferences under
 * LIMESPOTEXPIRE_DATE, and emits a Bundle with "token" and "expires".
 */
public class LimespotSetupTask {

    private final Context context;

    public LimespotSetupTask(Context context) {
        // The application context is kept when there is one, so the task running on the io thread
        // does not hold on to an Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Observable<Bundle> execute() {
        return Observable.fromCallable(() -> {
            AppGlobals.LimeSpot.isRequestRunning = true;
            try {
                JSONObject answer = Http.postJson(Http.serverUrl(context, "limespot/token"), new JSONObject(),
                        Http.appHeaders());
                // A missing token is stored and emitted as "", and tokenRequested is still set.
                String token = answer.optString("token", "");
                // expires_in is in seconds: an expires_in of 3600 gives now + 3,600,000 ms.
                // Without it, the token is taken to last one hour from now.
                long expires = answer.has("expires_in")
                        ? System.currentTimeMillis() + answer.optLong("expires_in") * 1000L
                        : System.currentTimeMillis() + 3600_000L;
                AppGlobals.LimeSpot.token = token;
                AppGlobals.LimeSpot.tokenRequested = true;
                SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
                // apply() writes in the background, so the emitted Bundle does not wait for the
                // disk.
                prefs.edit().putLong("LIMESPOTEXPIRE_DATE", expires).putString("LIMESPOT_TOKEN", token).apply();
                Bundle bundle = new Bundle();
                bundle.putString("token", token);
                bundle.putLong("expires", expires);
                return bundle;
            } finally {
                AppGlobals.LimeSpot.isRequestRunning = false;
            }
        }).subscribeOn(Schedulers.io());
    }
}
