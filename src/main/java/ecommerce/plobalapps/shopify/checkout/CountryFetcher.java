/*
 * Loads the countries the store's localization lists through SDKUtility's graph client and maps
 * each entry to a CountryModel. The query runs lazily on the io scheduler when the returned
 * Observable is subscribed.
 */
package ecommerce.plobalapps.shopify.checkout;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.CountryModel;

/**
 * The countries the store sells to (Storefront localization.availableCountries), as CountryModel
 * with the ISO code and name.
 */
public class CountryFetcher {

    public CountryFetcher(Context context, Bundle bundle) {
        // getInstance is called only for its side effect; neither its result nor the bundle is
        // kept.
        SDKUtility.getInstance(context);
    }

    public Observable<ArrayList<CountryModel>> fetchCountries() {
        return Observable.fromCallable(() -> {
            JSONObject data = SDKUtility.graphClient().queryGraph(
                    "query { localization { availableCountries { isoCode name } } }", null);
            // A missing localization or country array yields an empty list rather than an error.
            JSONObject localization = data.optJSONObject("localization");
            JSONArray countries = localization == null ? null : localization.optJSONArray("availableCountries");
            ArrayList<CountryModel> list = new ArrayList<>();
            for (int i = 0; countries != null && i < countries.length(); i++) {
                JSONObject country = countries.optJSONObject(i);
                // Entries that are not JSON objects are skipped.
                if (country == null) continue;
                CountryModel model = new CountryModel();
                model.setCode(country.optString("isoCode"));
                model.setName(country.optString("name"));
                // Provinces are set to an empty list, never null, since this query does not
                // request them.
                model.setProvinces(new ArrayList<>());
                list.add(model);
            }
            return list;
        }).subscribeOn(Schedulers.io());
    }
}
