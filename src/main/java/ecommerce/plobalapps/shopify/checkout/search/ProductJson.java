/*
 * Turns loosely shaped product JSON into ProductModels. products finds the list, path resolves
 * dotted keys, and product maps each entry. variant, image, number and text fill in defaults, so a
 * missing or malformed field becomes an empty text, a zero or a fallback rather than an error.
 */
package ecommerce.plobalapps.shopify.checkout.search;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.IDutility;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

/**
 * Maps the products that the search engines and recommendation services answer with to the
 * ProductModel list the screens show. A product is an object with id (or product_id), title,
 * handle, vendor, product_type, tags (a list or text), body_html, image (text or {src}) or images,
 * and variants [{id, title, price, compare_at_price, available, inventory_quantity}]; a product
 * without variants gets one from its own price, compare_at_price and available.
 */
public final class ProductJson {

    /**
     * Only static helpers; never instantiated.
     */
    private ProductJson() {
    }

    /** The products under the first of the keys that holds a list, or the answer itself if it is one. */
    public static ArrayList<ProductModel> products(Object answer, String... keys) {
        // Stays null when the answer is neither a list nor an object with a list under any key,
        // which gives an empty result.
        JSONArray array = null;
        if (answer instanceof JSONArray) {
            array = (JSONArray) answer;
        } else if (answer instanceof JSONObject) {
            JSONObject json = (JSONObject) answer;
            for (String key : keys) {
                // Keys are tried in order and may be dotted paths; the first one that holds a list
                // wins.
                Object value = path(json, key);
                if (value instanceof JSONArray) {
                    array = (JSONArray) value;
                    break;
                }
            }
        }
        ArrayList<ProductModel> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // Entries that aren't objects are skipped.
            JSONObject product = array.optJSONObject(i);
            if (product != null) {
                list.add(product(product));
            }
        }
        return list;
    }

    /** The value at a dotted path ("response.products"). */
    public static Object path(JSONObject json, String dotted) {
        // Example: "response.products" on {"response":{"products":[…]}} gives the list. A missing
        // or non-object step gives null.
        Object value = json;
        for (String part : dotted.split("\\.")) {
            if (!(value instanceof JSONObject)) {
                return null;
            }
            value = ((JSONObject) value).opt(part);
        }
        return value;
    }

    public static ProductModel product(JSONObject json) {
        ProductModel model = new ProductModel();
        // "id" wins over "product_id"; numbers become text, so 123 becomes "123".
        String id = text(json, "id", text(json, "product_id", ""));
        model.setProduct_id(IDutility.plainId(id));
        model.setTitle(text(json, "title", ""));
        model.setDescription(text(json, "body_html", text(json, "description", "")));
        model.setVendor(text(json, "vendor", ""));
        model.setProduct_type(text(json, "product_type", ""));
        model.setProductHandle(text(json, "handle", ""));
        model.setProductURL(text(json, "url", ""));
        // A tag list is joined with ", ", so ["a","b"] becomes "a, b"; any other value is kept as
        // its text, and an absent one gives "".
        Object tags = json.opt("tags");
        if (tags instanceof JSONArray) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ((JSONArray) tags).length(); i++) {
                if (i > 0) sb.append(", ");
                sb.append(((JSONArray) tags).optString(i));
            }
            model.setTags(sb.toString());
        } else {
            model.setTags(tags == null ? "" : String.valueOf(tags));
        }
        model.setJsonObject(json.toString());

        // Each image entry gives its "src", else its "url", else its own text.
        ArrayList<ImageInfo> images = new ArrayList<>();
        JSONArray imageArray = json.optJSONArray("images");
        for (int i = 0; imageArray != null && i < imageArray.length(); i++) {
            Object image = imageArray.opt(i);
            String src = image instanceof JSONObject ? text((JSONObject) image, "src", text((JSONObject) image, "url", ""))
                    : String.valueOf(image);
            images.add(image(src));
        }
        Object image = json.opt("image");
        // The single "image" is used only when "images" gave nothing; a JSON null is ignored.
        if (images.isEmpty() && image != null && image != JSONObject.NULL) {
            String src = image instanceof JSONObject ? text((JSONObject) image, "src", text((JSONObject) image, "url", ""))
                    : String.valueOf(image);
            images.add(image(src));
        }
        model.setImageInfoList(images);
        // The first image becomes the product's main image.
        if (!images.isEmpty()) {
            model.setImageInfo(images.get(0));
        }

        ArrayList<Variant> variants = new ArrayList<>();
        JSONArray variantArray = json.optJSONArray("variants");
        boolean anyAvailable = false;
        for (int i = 0; variantArray != null && i < variantArray.length(); i++) {
            JSONObject v = variantArray.optJSONObject(i);
            if (v == null) continue;
            // A variant with no "available" counts as available. A missing inventory_quantity
            // becomes 1 if the variant is available and 0 otherwise. The position is the index in
            // the array, so a skipped entry leaves a gap.
            boolean available = v.optBoolean("available", true);
            // The product is out of stock only when no variant is available.
            anyAvailable |= available;
            variants.add(variant(text(v, "id", ""), text(v, "title", "Default Title"), v.opt("price"),
                    v.opt("compare_at_price"), v.optInt("inventory_quantity", available ? 1 : 0), i));
        }
        // Without usable variants one is made from the product. Its id is "variant_id", else the
        // product id, and the product's own "available" decides the stock.
        if (variants.isEmpty()) {
            boolean available = json.optBoolean("available", true);
            anyAvailable = available;
            variants.add(variant(text(json, "variant_id", id), "Default Title", json.opt("price"),
                    json.opt("compare_at_price"), available ? 1 : 0, 0));
        }
        model.setVariantList(variants);
        model.setIsOutOfStock(!anyAvailable);
        return model;
    }

    private static Variant variant(String id, String title, Object price, Object compareAt, int quantity, int position) {
        Variant variant = new Variant();
        variant.setVariants_Id(IDutility.plainId(id));
        variant.setTitle(title);
        // Prices may be plain numbers, text or objects with an "amount".
        float p = number(price);
        float c = number(compareAt);
        variant.setPrice(p);
        // Example: price 80 and compare-at 100 give original 100 and a discount of
        // (100−80)×100/100 = 20. A compare-at that is absent or not higher gives original = price
        // and a discount of 0.
        variant.setOriginal_price(c > p ? c : p);
        variant.setTotal_discount(c > p ? (c - p) * 100f / c : 0);
        variant.setQuantity(quantity);
        variant.setPosition(position);
        return variant;
    }

    private static ImageInfo image(String src) {
        ImageInfo info = new ImageInfo();
        info.setSrc(src);
        info.setOriginalSrc(src);
        return info;
    }

    private static float number(Object value) {
        if (value instanceof JSONObject) {
            value = ((JSONObject) value).opt("amount");
        }
        // Absent, null or unparseable values count as 0.
        if (value == null || value == JSONObject.NULL) {
            return 0;
        }
        try {
            return Float.parseFloat(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Absent or JSON-null fields give the fallback; other values become their text.
     * SearchResult.categories uses this too.
     */
    static String text(JSONObject json, String name, String fallback) {
        if (json == null || !json.has(name) || json.isNull(name)) {
            return fallback;
        }
        return String.valueOf(json.opt(name));
    }
}
