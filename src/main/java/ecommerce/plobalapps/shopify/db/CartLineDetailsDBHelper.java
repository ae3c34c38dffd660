package ecommerce.plobalapps.shopify.db;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import privaza.android.baselib.model.CartLineDetailsModel;

/**
 * The discount details of a cart line as the saved cart keeps them: a JSON array of
 * {"discountTile": title, "discountedAmount": amount} (also read: "title", "amount").
 */
public class CartLineDetailsDBHelper {

    public CartLineDetailsDBHelper(Context context) {
    }

    public ArrayList<CartLineDetailsModel> fromJsonArray(JSONArray array) {
        ArrayList<CartLineDetailsModel> details = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) continue;
            CartLineDetailsModel model = new CartLineDetailsModel();
            model.setDiscountTile(json.has("discountTile") ? json.optString("discountTile") : json.optString("title", ""));
            model.setDiscountedAmount((float) (json.has("discountedAmount") ? json.optDouble("discountedAmount", 0)
                    : json.optDouble("amount", 0)));
            details.add(model);
        }
        return details;
    }
}
