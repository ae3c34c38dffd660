/*
 * buildProductFilters walks every selected value of every filter and turns each into its own
 * ProductFilter, so two values picked under one filter give two entries in the list. The value's
 * text, or its label when the value is empty, picks the route: text that starts with "{" once
 * trimmed goes to fromInput as filter input JSON, and any other text goes to byId together with
 * the filter's id. The class holds no state, so the two static helpers can also be called on their
 * own.
 */
package ecommerce.plobalapps.shopify.checkout.filters;

import android.text.TextUtils;

import com.shopify.buy3.Storefront;

import org.json.JSONObject;

import java.util.ArrayList;

import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;

/**
 * The selected values of Storefront collection filters as ProductFilters. A value is either the
 * filter value's input JSON ({"productVendor": "Nike"}, {"variantOption": {"name", "value"}},
 * {"price": {"min", "max"}} …) or plain text read by the filter's id (filter.p.tag,
 * filter.p.product_type, filter.p.vendor, filter.v.availability, filter.v.option.&lt;name&gt;,
 * filter.p.m.&lt;namespace&gt;.&lt;key&gt;, or tag, product_type, vendor, available).
 */
public class ShopifyFilterBuilder {

    public ArrayList<Storefront.ProductFilter> buildProductFilters(ArrayList<FilterModel> filters) {
        ArrayList<Storefront.ProductFilter> list = new ArrayList<>();
        // A null filter list gives an empty list, never null, so callers can pass the result
        // straight on.
        if (filters == null) {
            return list;
        }
        for (FilterModel filter : filters) {
            if (filter.getSelectedValues() == null) continue;
            for (FilterValueModel value : filter.getSelectedValues()) {
                // The value wins over the label; when both are empty the selection is skipped and
                // adds nothing.
                String text = TextUtils.isEmpty(value.getValue()) ? value.getLabel() : value.getValue();
                if (TextUtils.isEmpty(text)) continue;
                Storefront.ProductFilter built = text.trim().startsWith("{") ? fromInput(text) : byId(filter.getId(), text);
                // fromInput answers null for text that is not valid JSON, and such a value is
                // dropped, not added as an empty filter.
                if (built != null) list.add(built);
            }
        }
        return list;
    }

    public static Storefront.ProductFilter fromInput(String input) {
        try {
            JSONObject json = new JSONObject(input);
            Storefront.ProductFilter filter = new Storefront.ProductFilter();
            // Only the keys present are set, and every key found lands on the same filter:
            // {"productVendor": "Nike", "available": true} gives one filter with both vendor and
            // availability.
            if (json.has("available")) filter.setAvailable(json.optBoolean("available"));
            if (json.has("tag")) filter.setTag(json.optString("tag"));
            if (json.has("productType")) filter.setProductType(json.optString("productType"));
            if (json.has("productVendor")) filter.setProductVendor(json.optString("productVendor"));
            JSONObject option = json.optJSONObject("variantOption");
            if (option != null) filter.setVariantOption(option.optString("name"), option.optString("value"));
            JSONObject price = json.optJSONObject("price");
            if (price != null) {
                // Either bound may be missing and then goes as null: {"price": {"min": 10}} sets a
                // minimum of 10.0 and no maximum.
                filter.setPrice(price.has("min") ? price.optDouble("min") : null,
                        price.has("max") ? price.optDouble("max") : null);
            }
            JSONObject metafield = json.optJSONObject("productMetafield");
            if (metafield != null) {
                filter.setProductMetafield(metafield.optString("namespace"), metafield.optString("key"),
                        metafield.optString("value"));
            }
            return filter;
        } catch (Exception e) {
            // Any failure here, such as text that starts with "{" but does not parse, gives null.
            return null;
        }
    }

    public static Storefront.ProductFilter byId(String id, String value) {
        // A null id is read as "", which matches none of the names below and so ends in a variant
        // option named "".
        String name = id == null ? "" : id;
        Storefront.ProductFilter filter = new Storefront.ProductFilter();
        if (name.equals("filter.p.tag") || name.equals("tag") || name.equals("tags")) {
            return filter.setTag(value);
        }
        if (name.equals("filter.p.product_type") || name.equals("product_type")) {
            return filter.setProductType(value);
        }
        if (name.equals("filter.p.vendor") || name.equals("vendor")) {
            return filter.setProductVendor(value);
        }
        if (name.equals("filter.v.availability") || name.equals("available")) {
            // Only "1" or "true" in any case mean available; "0", "yes" or any other text give
            // false.
            return filter.setAvailable(value.equals("1") || value.equalsIgnoreCase("true"));
        }
        if (name.startsWith("filter.v.option.")) {
            // The option name is what follows the prefix: id filter.v.option.Color with value Red
            // becomes variant option Color = Red.
            return filter.setVariantOption(name.substring("filter.v.option.".length()), value);
        }
        if (name.startsWith("filter.p.m.")) {
            // The split is at the first dot only, so filter.p.m.custom.fabric.type gives namespace
            // "custom" and key "fabric.type"; an id with no dot after the prefix, such as
            // filter.p.m.custom, falls through to the variant option below.
            String[] parts = name.substring("filter.p.m.".length()).split("\\.", 2);
            if (parts.length == 2) return filter.setProductMetafield(parts[0], parts[1], value);
        }
        // Any other id becomes a variant option named by the whole id, e.g. id "size" with value
        // "M".
        return filter.setVariantOption(name, value);
    }
}
