package ecommerce.plobalapps.shopify.checkout.search;

import android.text.TextUtils;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;
import privaza.android.baselib.model.ProductModel;

/**
 * The answer the search screens read from a search engine: object1 the product list, object2 a
 * JSONObject with REQUEST_STATUS, TAG, keywords and products_end.
 */
public final class SearchResult {

    private SearchResult() {
    }

    public static ConfigModel of(ArrayList<ProductModel> products, String tag, String keywords, boolean end)
            throws Exception {
        ConfigModel model = new ConfigModel();
        model.object1 = products;
        JSONObject status = new JSONObject();
        status.put("REQUEST_STATUS", true);
        status.put("TAG", tag == null ? "" : tag);
        status.put("keywords", keywords == null ? "" : keywords);
        status.put("products_end", end);
        model.object2 = status;
        return model;
    }

    /** Keeps the products that are in stock unless out-of-stock ones are to be shown. */
    public static ArrayList<ProductModel> inStock(ArrayList<ProductModel> products, boolean showOutOfStock) {
        if (showOutOfStock) {
            return products;
        }
        ArrayList<ProductModel> kept = new ArrayList<>();
        for (ProductModel product : products) {
            if (!product.isOutOfStock()) {
                kept.add(product);
            }
        }
        return kept;
    }

    /** "&filter.<id>=<value>" for each selected value (prefix "filter."). */
    public static String filterQuery(ArrayList<FilterModel> filters, String prefix) {
        StringBuilder sb = new StringBuilder();
        if (filters == null) {
            return "";
        }
        try {
            for (FilterModel filter : filters) {
                if (filter.getSelectedValues() == null) continue;
                for (FilterValueModel value : filter.getSelectedValues()) {
                    String v = TextUtils.isEmpty(value.getValue()) ? value.getLabel() : value.getValue();
                    sb.append('&').append(URLEncoder.encode(prefix + filter.getId(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(v == null ? "" : v, "UTF-8"));
                }
            }
        } catch (Exception ignored) {
        }
        return sb.toString();
    }

    static String join(String url, String query) {
        if (TextUtils.isEmpty(query)) return url;
        if (query.startsWith("&") && !url.contains("?")) return url + "?" + query.substring(1);
        return url + query;
    }
}
