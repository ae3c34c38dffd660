package ecommerce.plobalapps.shopify.checkout.customisation;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.checkout.api.Http;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.ConfigModel;

/**
 * Fetches the checkout customisation that goes with an applied discount code. The stored
 * customisations object names the URL ("url", a full URL or a path on the maker's server); the
 * code and the customisations are POSTed there. The ConfigModel carries the answer in object1 and
 * the code in object2. Without a URL the customisations themselves are emitted, with no call.
 */
public class ConfigFetcher {

    private final Context context;
    private final String code;
    private final JSONObject customisations;

    public ConfigFetcher(Context context, String code, JSONObject customisations) {
        this.context = context;
        this.code = code;
        this.customisations = customisations == null ? new JSONObject() : customisations;
    }

    public Observable<ConfigModel> fetch() {
        return Observable.fromCallable(() -> {
            ConfigModel model = new ConfigModel();
            model.object2 = code;
            String url = customisations.optString("url", "");
            if (TextUtils.isEmpty(url)) {
                model.object1 = customisations;
                return model;
            }
            JSONObject body = new JSONObject();
            body.put("code", code == null ? "" : code);
            body.put("customisations", customisations);
            model.object1 = Http.postJson(Http.serverUrl(context, url), body, Http.appHeaders());
            return model;
        }).subscribeOn(Schedulers.io());
    }
}
