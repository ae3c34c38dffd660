/*
 * Builds the two JSON objects handed to the cart's integrations from one shared instance.
 * buildInfo adds the app keys, the platform and any discount code to the customer details from
 * AppInfoHelper. buildCart turns cart items, order attributes and integration values into one cart
 * object with summed totals. Prices come from each item's matching variant, which variantOf finds.
 * Both builders swallow any exception and return the object as far as it was filled; buildCart
 * always returns a JSONObject.
 */
package com.zalvevik.app713744883.common;

import android.content.Context;
import android.text.TextUtils;

import com.zalvevik.app713744883.checkout.AppInfoHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ecommerce.plobalapps.shopify.common.IDutility;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.AppData;

/**
 * The JSON the cart's integrations (hooks, scripts, POST integrations) are given: the app and
 * shopper info (buildInfo) and the cart itself (buildCart): its lines, totals, the order
 * attributes and the values of the cart integrations.
 */
public class CartDataBuilder {

    /**
     * Created lazily by getInstance. The class keeps no other fields, so the shared instance
     * carries nothing from one call to the next.
     */
    private static CartDataBuilder instance;

    /**
     * synchronized so that two threads calling at once cannot create two instances.
     */
    public static synchronized CartDataBuilder getInstance() {
        if (instance == null) {
            instance = new CartDataBuilder();
        }
        return instance;
    }

    /**
     * {"app_id", "api_key", "platform": "android", "customer_details" (while signed in),
     * "address" (when given)}.
     */
    public JSONObject buildInfo(Context context, AddressModel address) {
        AppInfoHelper helper = AppInfoHelper.getInstance();
        // The customer details object is the base that the other keys are added to, so the result
        // keeps every key it already had.
        JSONObject info = helper.getCustomerDetails(context, address);
        try {
            JSONObject keys = helper.getAppDetails(context);
            // optString gives "" when the app details lack the key, so the key is still written.
            info.put("app_id", keys.optString("app_id"));
            info.put("api_key", keys.optString("api_key"));
            info.put("platform", "android");
            // Written only for a non-empty code; otherwise the key is left out rather than sent as
            // "".
            if (!TextUtils.isEmpty(AppData.discountCode)) {
                info.put("discount_code", AppData.discountCode);
            }
        } catch (Exception ignored) {
            // plain values
        }
        return info;
    }

    /**
     * {"items": [{product_id, variant_id, title, variant_title, quantity, price, line_price,
     * properties}], "item_count", "total_price", "attributes": {...}, "integrations": [{id, type,
     * label, value}]}.
     */
    public JSONObject buildCart(Context context, ArrayList<ShoppingCartItem> items,
                                ArrayList<IntegrationsModel> integrations, HashMap<String, String> attributes) {
        // Filled key by key. An exception stops the filling, and the object is returned with only
        // the keys put before it.
        JSONObject cart = new JSONObject();
        try {
            JSONArray lines = new JSONArray();
            int count = 0;
            // The sum is a double, while each line's price * quantity is computed as a float and
            // then added.
            double total = 0;
            if (items != null) {
                for (ShoppingCartItem item : items) {
                    // Null entries are skipped, so they add nothing to items, item_count or
                    // total_price.
                    if (item == null) {
                        continue;
                    }
                    JSONObject line = new JSONObject();
                    Variant variant = variantOf(item);
                    // Without a matching variant the price is 0, but the line is still listed and
                    // its quantity still counts toward item_count.
                    float price = variant == null ? 0f : variant.getPrice();
                    line.put("product_id", item.getProduct() == null ? "" : IDutility.plainId(item.getProduct().getProduct_id()));
                    line.put("variant_id", IDutility.plainId(item.getVariant_id()));
                    line.put("title", item.getProduct() == null ? "" : item.getProduct().getTitle());
                    line.put("variant_title", variant == null ? "" : variant.getTitle());
                    line.put("quantity", item.getQuantity());
                    line.put("price", price);
                    // Example: price 12.5 and quantity 3 give line_price 37.5. The same 37.5 goes
                    // into total_price and 3 goes into item_count.
                    line.put("line_price", price * item.getQuantity());
                    line.put("properties", mapToJson(item.getCustomAttributes()));
                    lines.put(line);
                    // Sums quantities, not lines: two lines with quantities 2 and 3 give
                    // item_count 5.
                    count += item.getQuantity();
                    total += price * item.getQuantity();
                }
            }
            cart.put("items", lines);
            cart.put("item_count", count);
            cart.put("total_price", total);
            // A null attributes map gives {}, so "attributes" is present whenever this line is
            // reached.
            cart.put("attributes", mapToJson(attributes));
            JSONArray values = new JSONArray();
            if (integrations != null) {
                for (IntegrationsModel model : integrations) {
                    // Null models are skipped; each other model is copied field by field.
                    if (model == null) {
                        continue;
                    }
                    JSONObject value = new JSONObject();
                    value.put("id", model.getId());
                    value.put("type", model.getType());
                    value.put("label", model.getLabel());
                    value.put("value", model.getValue());
                    values.put(value);
                }
            }
            cart.put("integrations", values);
        } catch (Exception ignored) {
            // plain values
        }
        return cart;
    }

    /** Same as buildCart (the name the hook code uses). */
    public JSONObject buildCartInfo(Context context, ArrayList<ShoppingCartItem> items,
                                    ArrayList<IntegrationsModel> integrations, HashMap<String, String> attributes) {
        // Delegates with the same arguments, so both names give identical results.
        return buildCart(context, items, integrations, attributes);
    }

    /**
     * A null map gives {}. With org.json, putting a null value removes the key, so entries with
     * null values are left out.
     */
    private static JSONObject mapToJson(Map<String, String> map) throws Exception {
        JSONObject json = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        }
        return json;
    }

    private static Variant variantOf(ShoppingCartItem item) {
        // Returns null when the product or its variant list is missing, which buildCart turns into
        // price 0 and an empty variant_title.
        if (item.getProduct() == null || item.getProduct().getVariantList() == null) {
            return null;
        }
        // Both the item's id and each variant's id go through IDutility.plainId before they are
        // compared.
        String wanted = IDutility.plainId(item.getVariant_id());
        for (Variant variant : item.getProduct().getVariantList()) {
            if (variant != null && wanted.equals(IDutility.plainId(variant.getVariants_Id()))) {
                return variant;
            }
        }
        // Used only when no id matches. The stored index is taken if it lies within the list:
        // index 1 in a list of 3 gives the second variant, while -1 or 3 gives null.
        int index = item.getVariantIndex();
        ArrayList<Variant> variants = item.getProduct().getVariantList();
        return index >= 0 && index < variants.size() ? variants.get(index) : null;
    }
}
