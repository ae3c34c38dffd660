package ecommerce.plobalapps.shopify.parsers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.ProductModel;

/**
 * Reads back the product and banner lists a screen kept as JSON (Gson's form of the lists),
 * so a cached home page shows before the live one arrives.
 */
public class ResponseParser {

    private final Gson gson = new Gson();

    public ResponseParser(Context context) {
    }

    /** The products of the kept list (sourceScreen names the screen asking); empty when unreadable. */
    public ArrayList<ProductModel> parseProducts(String json, String sourceScreen) {
        return read(json, new TypeToken<ArrayList<ProductModel>>() {
        });
    }

    /** The banners of the kept list; empty when unreadable. */
    public ArrayList<BannerModel> parseBanners(String json) {
        return read(json, new TypeToken<ArrayList<BannerModel>>() {
        });
    }

    private <T> ArrayList<T> read(String json, TypeToken<ArrayList<T>> type) {
        try {
            ArrayList<T> list = gson.fromJson(json, type.getType());
            if (list != null) {
                list.removeIf(item -> item == null);
                return list;
            }
        } catch (Exception ignored) {
        }
        return new ArrayList<>();
    }
}
