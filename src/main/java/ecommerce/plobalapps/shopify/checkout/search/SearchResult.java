package ecommerce.plobalapps.shopify.checkout.search;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;
import privaza.android.baselib.model.IntegrationsModel;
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

    /** url with a query ("&a=b..." or "a=b...") appended. */
    public static String join(String url, String query) {
        if (TextUtils.isEmpty(query)) return url;
        if (query.startsWith("&") && !url.contains("?")) return url + "?" + query.substring(1);
        if (!query.startsWith("&")) return url + (url.contains("?") ? "&" : "?") + query;
        return url + query;
    }

    /** The engine's URL: the integration's "url", else its "value". */
    public static String urlOf(IntegrationsModel integration) {
        if (integration == null) return "";
        return !TextUtils.isEmpty(integration.getUrl()) ? integration.getUrl() : integration.getValue();
    }

    /** The integration's details (a JSON object or its text); an empty object when none. */
    public static JSONObject detailsOf(IntegrationsModel integration) {
        Object details = integration == null ? null : integration.getDetailsObject();
        if (details instanceof JSONObject) return (JSONObject) details;
        if (details == null) return new JSONObject();
        try {
            return details instanceof java.util.Map ? new JSONObject((java.util.Map<?, ?>) details)
                    : new JSONObject(String.valueOf(details));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** The page a search TAG asks for: "" is the first page, else the TAG is the page number. */
    public static int pageOf(String tag) {
        try {
            return TextUtils.isEmpty(tag) ? 1 : Math.max(1, Integer.parseInt(tag.trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** Texts of a list of strings or of objects with keyword, name, title, value or q. */
    public static ArrayList<String> texts(JSONArray array) {
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            Object item = array.opt(i);
            String text = null;
            if (item instanceof JSONObject) {
                JSONObject json = (JSONObject) item;
                for (String key : new String[]{"keyword", "name", "title", "value", "q"}) {
                    if (!TextUtils.isEmpty(json.optString(key, ""))) {
                        text = json.optString(key);
                        break;
                    }
                }
            } else if (item != null && item != JSONObject.NULL) {
                text = String.valueOf(item);
            }
            if (!TextUtils.isEmpty(text)) texts.add(text);
        }
        return texts;
    }

    /** Collections of a list of {id or category_id or collection_id, title or name, handle}. */
    public static ArrayList<CategoryModel> categories(JSONArray array) {
        ArrayList<CategoryModel> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) continue;
            CategoryModel category = new CategoryModel();
            String id = ProductJson.text(json, "id", ProductJson.text(json, "category_id", ProductJson.text(json, "collection_id", "")));
            category.setCategory_id(ecommerce.plobalapps.shopify.common.IDutility.plainId(id));
            category.setCategory_name(ProductJson.text(json, "title", ProductJson.text(json, "name", "")));
            category.setHandle(ProductJson.text(json, "handle", ""));
            category.setPosition(i);
            list.add(category);
        }
        return list;
    }
}
