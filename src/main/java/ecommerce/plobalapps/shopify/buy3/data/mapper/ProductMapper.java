/*
 * Turns Storefront product JSON into ProductModel objects and loads products by id. getProducts
 * parses a script's id list with idsOf. It then calls fetchByIds, which sends one nodes query
 * selecting PRODUCT_FIELDS and maps each returned node with toProduct. toProduct builds images,
 * options and variants with edges, toImage, toVariant and text. ProductLoader calls fetchByIds
 * directly. The mapping methods are static and keep no state; only getProducts uses the instance's
 * GraphClient.
 */
package ecommerce.plobalapps.shopify.buy3.data.mapper;

import android.content.Context;
import android.text.TextUtils;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import ecommerce.plobalapps.shopify.common.IDutility;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.MetaFieldModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;

/**
 * Storefront products to the app's ProductModel: the GraphQL selection every product query of the
 * SDK uses ({@link #PRODUCT_FIELDS}), the mapping of its JSON, and getProducts, which loads the
 * products a page's script names.
 * Ids are kept plain ("123"), as the app compares them; global ids are built again when sent.
 */
public class ProductMapper {

    /** The fields of a Product read for lists and product pages; $identifiers names the metafields. */
    public static final String PRODUCT_FIELDS =
            "id title handle description vendor productType tags createdAt updatedAt publishedAt onlineStoreUrl availableForSale "
                    + "images(first: 20) { edges { node { id url } } } "
                    + "options { name values } "
                    + "variants(first: 100) { edges { node { id title availableForSale quantityAvailable requiresShipping "
                    + "price { amount } compareAtPrice { amount } selectedOptions { name value } image { id url } } } } "
                    + "metafields(identifiers: $identifiers) { namespace key value type }";

    private final GraphClient client;
    private final Context context;

    public ProductMapper(GraphClient client, Context context) {
        this.client = client;
        this.context = context;
    }

    /**
     * The products a script names: a JSON array, or an object with "products", of product ids
     * (or objects with "product_id"/"id"). Runs the query on Schedulers.io().
     */
    public Single<ArrayList<ProductModel>> getProducts(final String json) {
        // fromCallable defers all work until subscription, and JSON parse errors from idsOf or
        // query errors become the Single's error. subscribeOn(io) keeps the blocking query off the
        // subscriber's thread. There is no observeOn, so results arrive on an io thread. Passing
        // null identifiers sends an empty $identifiers list, so no metafields are read here.
        return Single.fromCallable(() -> fetchByIds(client, idsOf(json), null)).subscribeOn(Schedulers.io());
    }

    /**
     * A null json becomes "", and new JSONObject("") throws, so it fails. An object with neither
     * "products" nor "ids" counts as a single item. For example, {"id":"7"} yields one id from
     * "7", and {"products":[{"product_id":"12"},"34"]} yields "12" from the object and "34" from
     * the plain entry, each passed through getEndPointwithID with the Product prefix.
     */
    private static List<String> idsOf(String json) throws Exception {
        JSONArray items;
        String text = json == null ? "" : json.trim();
        if (text.startsWith("[")) {
            items = new JSONArray(text);
        } else {
            JSONObject object = new JSONObject(text);
            items = object.optJSONArray("products");
            if (items == null) items = object.optJSONArray("ids");
            if (items == null) items = new JSONArray().put(object);
        }
        // The LinkedHashSet drops repeats but keeps first-seen order, so [5,5,6] asks for two
        // products, in the order 5, 6. Numbers are read with optString, so they become "5" and
        // "6".
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            String id = item == null ? items.optString(i) : item.optString("product_id", item.optString("id"));
            if (!TextUtils.isEmpty(id)) ids.add(IDutility.getEndPointwithID("gid://shopify/Product/", id));
        }
        return new ArrayList<>(ids);
    }

    /** Loads the products with those global ids (blocking), in their order; missing ones are left out. */
    public static ArrayList<ProductModel> fetchByIds(GraphClient client, List<String> ids,
                                                     List<Storefront.HasMetafieldsIdentifier> identifiers) throws Exception {
        ArrayList<ProductModel> products = new ArrayList<>();
        // No ids means no request at all, and the result is an empty list.
        if (ids == null || ids.isEmpty()) return products;
        JSONObject variables = new JSONObject();
        variables.put("ids", new JSONArray(ids));
        // $identifiers is declared as a non-null list, so identifiersJson always supplies an
        // array, [] when there are none.
        variables.put("identifiers", identifiersJson(identifiers));
        String query = "query($ids: [ID!]!, $identifiers: [HasMetafieldsIdentifier!]!) { nodes(ids: $ids) { ... on Product { "
                + PRODUCT_FIELDS + " } } }";
        JSONArray nodes = client.queryGraph(query, variables).optJSONArray("nodes");
        for (int i = 0; nodes != null && i < nodes.length(); i++) {
            // optJSONObject gives null for a null entry, and toProduct returns null for it or for
            // a node that matched no Product fragment, so those entries are skipped while the
            // others keep request order.
            ProductModel product = toProduct(nodes.optJSONObject(i));
            if (product != null) products.add(product);
        }
        return products;
    }

    /** The identifiers as the $identifiers variable; an empty list for none. */
    public static JSONArray identifiersJson(List<Storefront.HasMetafieldsIdentifier> identifiers) {
        JSONArray array = new JSONArray();
        if (identifiers != null) {
            for (Storefront.HasMetafieldsIdentifier identifier : identifiers) {
                // Null entries are skipped rather than sent.
                if (identifier != null) array.put(identifier.toJson());
            }
        }
        return array;
    }

    // ------------------------------------------------------------------ mapping

    /** A Storefront Product (selected with PRODUCT_FIELDS) as a ProductModel; null for null or a non-product. */
    public static ProductModel toProduct(JSONObject node) {
        // A node outside the Product fragment comes back without id or title, which is why both
        // are required here.
        if (node == null || !node.has("id") || !node.has("title")) return null;
        ProductModel product = new ProductModel();
        product.setProduct_id(IDutility.plainId(node.optString("id")));
        product.setTitle(text(node, "title"));
        product.setDescription(text(node, "description"));
        product.setVendor(text(node, "vendor"));
        product.setProduct_type(text(node, "productType"));
        // Tags are joined with commas, so ["sale","new"] becomes "sale,new"; with no tags array
        // the field is left unset.
        JSONArray tags = node.optJSONArray("tags");
        if (tags != null) {
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < tags.length(); i++) list.add(tags.optString(i));
            product.setTags(TextUtils.join(",", list));
        }
        product.setCreated_at(text(node, "createdAt"));
        product.setUpdated_at(text(node, "updatedAt"));
        product.setPublished_at(text(node, "publishedAt"));
        product.setProductHandle(text(node, "handle"));
        product.setProductURL(text(node, "onlineStoreUrl"));

        ArrayList<ImageInfo> images = new ArrayList<>();
        for (JSONObject image : edges(node.optJSONObject("images"))) {
            images.add(toImage(image));
        }
        product.setImageInfoList(images);
        // The first image becomes the main image; with no images the list is empty and the main
        // image stays unset.
        if (!images.isEmpty()) product.setImageInfo(images.get(0));

        ArrayList<ProductOptions> options = new ArrayList<>();
        JSONArray optionArray = node.optJSONArray("options");
        for (int i = 0; optionArray != null && i < optionArray.length(); i++) {
            JSONObject option = optionArray.optJSONObject(i);
            if (option == null) continue;
            ProductOptions model = new ProductOptions();
            model.setName(text(option, "name"));
            // Option positions are 1-based in array order, so the second option gets position 2.
            model.setPosition(i + 1);
            ArrayList<String> values = new ArrayList<>();
            JSONArray valueArray = option.optJSONArray("values");
            for (int j = 0; valueArray != null && j < valueArray.length(); j++) values.add(valueArray.optString(j));
            model.setValues(values);
            options.add(model);
        }
        product.setOptionList(options);

        ArrayList<Variant> variants = new ArrayList<>();
        boolean anyAvailable = false;
        for (JSONObject variantNode : edges(node.optJSONObject("variants"))) {
            Variant variant = toVariant(variantNode, variants.size() + 1);
            // A variant counts as available unless quantityCheck is true and quantity is below 1.
            // So a variant with quantityCheck false counts even with quantity 0.
            if (!(variant.isQuantityCheck() && variant.getQuantity() < 1)) anyAvailable = true;
            variants.add(variant);
        }
        product.setVariantList(variants);
        // The product's own availableForSale wins whenever the key is present (a JSON null reads
        // as false), and the variant scan is only the fallback.
        boolean available = node.has("availableForSale") ? node.optBoolean("availableForSale") : anyAvailable;
        product.setIsOutOfStock(!available);
        // The whole PRODUCT_FIELDS selection was mapped, so the model is marked complete and keeps
        // the raw node as a JSON string.
        product.setIsAllDetailsAvailable(true);
        product.setJsonObject(node.toString());
        return product;
    }

    /**
     * A ProductVariant as a Variant. quantityCheck is true when its stock limits the sale (the
     * store reports stock above 0, or the variant is not for sale): out of stock is quantityCheck
     * with quantity below 1. quantity is the stock the store reports (0 when it does not say).
     */
    public static Variant toVariant(JSONObject node, int position) {
        Variant variant = new Variant();
        variant.setVariants_Id(IDutility.plainId(node.optString("id")));
        variant.setTitle(text(node, "title"));
        float price = amount(node.opt("price"));
        float compareAt = amount(node.opt("compareAtPrice"));
        variant.setPrice(price);
        // For price 75 and compareAtPrice 100, the original price is 100 and the discount is (100
        // − 75) × 100 / 100 = 25. If compareAtPrice is absent (0) or not above the price, the
        // original price equals the price and no discount is set.
        variant.setOriginal_price(compareAt > price ? compareAt : price);
        if (compareAt > price && compareAt > 0) {
            variant.setTotal_discount((compareAt - price) * 100f / compareAt);
        }
        // availableForSale false with no quantity gives quantityCheck true and quantity 0, so the
        // variant is out of stock. availableForSale true with quantity 0 or absent gives
        // quantityCheck false, so it is treated as in stock. quantityAvailable 3 gives true and 3.
        variant.setQuantityCheck(!node.optBoolean("availableForSale", true) || node.optInt("quantityAvailable") > 0);
        // isNull is true both for a missing key and for JSON null, and either gives 0.
        variant.setQuantity(node.isNull("quantityAvailable") ? 0 : node.optInt("quantityAvailable"));
        // A missing requiresShipping counts as true.
        variant.setShippingRequires(node.optBoolean("requiresShipping", true));
        variant.setPosition(position);
        ArrayList<ProductOptions> selected = new ArrayList<>();
        JSONArray options = node.optJSONArray("selectedOptions");
        for (int i = 0; options != null && i < options.length(); i++) {
            JSONObject option = options.optJSONObject(i);
            if (option == null) continue;
            ProductOptions model = new ProductOptions();
            // A variant option is read by its value: the screens take getName() as the chosen value.
            model.setName(text(option, "value"));
            model.setPosition(i + 1);
            ArrayList<String> values = new ArrayList<>();
            values.add(text(option, "value"));
            model.setValues(values);
            selected.add(model);
        }
        variant.setOptionList(selected);
        ArrayList<ImageInfo> images = new ArrayList<>();
        // Only the variant's own image is listed; with none the list stays empty.
        if (node.optJSONObject("image") != null) images.add(toImage(node.optJSONObject("image")));
        variant.setImageInfoArrayList(images);
        return variant;
    }

    public static ImageInfo toImage(JSONObject node) {
        ImageInfo image = new ImageInfo();
        // The URL falls back from url to src to originalSrc, and is "" when none is present.
        String url = node.optString("url", node.optString("src", node.optString("originalSrc")));
        image.setId(IDutility.plainId(node.optString("id")));
        image.setImageId(image.getId());
        image.setSrc(url);
        image.setOriginalSrc(url);
        image.setType("image");
        return image;
    }

    /** The metafields of a node (those asked for that exist). */
    public static ArrayList<MetaFieldModel> toMetaFields(JSONArray array) {
        ArrayList<MetaFieldModel> list = new ArrayList<>();
        // A null array gives an empty list, and non-object entries are skipped.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject node = array.optJSONObject(i);
            if (node == null) continue;
            MetaFieldModel model = new MetaFieldModel();
            model.setNamespace(text(node, "namespace"));
            model.setKey(text(node, "key"));
            model.setValue(text(node, "value"));
            model.setType(text(node, "type"));
            list.add(model);
        }
        return list;
    }

    /** The nodes of a connection's edges. */
    public static List<JSONObject> edges(JSONObject connection) {
        List<JSONObject> nodes = new ArrayList<>();
        // Edge entries without a node are skipped. A connection with no "edges" but a "nodes"
        // array, such as {"nodes":[{...}]}, is read from "nodes" instead.
        JSONArray edges = connection == null ? null : connection.optJSONArray("edges");
        for (int i = 0; edges != null && i < edges.length(); i++) {
            JSONObject edge = edges.optJSONObject(i);
            JSONObject node = edge == null ? null : edge.optJSONObject("node");
            if (node != null) nodes.add(node);
        }
        if (edges == null && connection != null && connection.optJSONArray("nodes") != null) {
            JSONArray array = connection.optJSONArray("nodes");
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) nodes.add(array.optJSONObject(i));
            }
        }
        return nodes;
    }

    /** A MoneyV2 ({amount}) or a plain number as a float; 0 when absent. */
    public static float amount(Object value) {
        // {"amount":"19.99"} gives 19.99f, a plain 5 gives 5f, and text that is not a number, or
        // null, gives 0.
        if (value instanceof JSONObject) value = ((JSONObject) value).opt("amount");
        if (value == null || value == JSONObject.NULL) return 0f;
        try {
            return Float.parseFloat(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    static String text(JSONObject json, String name) {
        // Checking isNull first returns null for a missing key or JSON null instead of optString's
        // text for a null value.
        return json.isNull(name) ? null : json.optString(name, null);
    }
}
