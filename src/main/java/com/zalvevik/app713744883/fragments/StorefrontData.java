/*
 * Wraps Storefront GraphQL queries and mutations made through SDKUtility.graphClient() and maps
 * their JSON into the SDK's models. Callers run a loader inside run(), which executes it on a
 * shared cached thread pool and posts the result or the exception message to the main thread. Both
 * product loaders map product JSON through parseProduct, which also records the last seen currency
 * code in the shared static currency. Order and address calls first get an access token from
 * customerToken and fail with "Please log in" without one. Mutations report their first user error
 * as an exception through throwUserErrors.
 */
package com.zalvevik.app713744883.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.zalvevik.app713744883.R;

import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.model.LineItem;
import ecommerce.plobalapps.shopify.common.CartService;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.tasks.CustomerCalls;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.CartHelper;

/**
 * The Storefront reads and writes the screens of this package and of activities/ share: one
 * product (by id or handle), products (all or of one collection), collections, the signed-in
 * customer's orders and addresses, password recovery, and adding a line to the cart.
 * Each call runs on a background thread and answers on the main thread through a TaskCallback.
 */
public final class StorefrontData {

    /**
     * A cached pool reuses idle threads and creates new ones as needed, so concurrent loads don't
     * wait for each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper; run posts both success and failure through it, so callbacks may
     * touch views.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * One field selection shared by both product loaders, so parseProduct always sees the same
     * shape; it fetches at most 20 images and 100 variants per product.
     */
    private static final String PRODUCT_FIELDS =
            "id title handle description vendor productType tags onlineStoreUrl availableForSale "
                    + "images(first: 20) { edges { node { id url } } } "
                    + "options { name values } "
                    + "variants(first: 100) { edges { node { id title availableForSale quantityAvailable "
                    + "price { amount currencyCode } compareAtPrice { amount } "
                    + "selectedOptions { name value } image { id url } } } }";

    /** Currency code of the last prices read from the Storefront ("" before any). */
    public static volatile String currency = "";

    private StorefrontData() {
    }

    /** Runs work in the background; its result (or its exception's message) reaches callback on the main thread. */
    public static <T> void run(final Callable<T> work, final TaskCallback callback) {
        // The callback is null-checked inside each posted runnable, so run(work, null) still
        // executes work and discards its outcome.
        EXECUTOR.execute(() -> {
            try {
                final T result = work.call();
                MAIN.post(() -> {
                    if (callback != null) callback.onTaskCompleted(result);
                });
            } catch (final Exception e) {
                // Exceptions without a message, such as a bare NullPointerException, fall back to
                // toString(), so onTaskFailed receives a readable string.
                final String message = e.getMessage() == null ? e.toString() : e.getMessage();
                MAIN.post(() -> {
                    if (callback != null) callback.onTaskFailed(message);
                });
            }
        });
    }

    // ------------------------------------------------------------------ products

    /** The full Storefront id of a product given as a number, a gid or a handle-less id. */
    public static String productGid(String id) {
        if (id == null) return null;
        return id.startsWith("gid://") ? id : "gid://shopify/Product/" + id;
    }

    /** The handle in a product URL (".../products/<handle>?..."), or null. */
    public static String handleFromUrl(String url) {
        if (TextUtils.isEmpty(url)) return null;
        // Example: "/shop/products/red-shirt/reviews?x=1#top" gives "red-shirt", because the text
        // after /products/ is cut at the earliest of ?, # and /.
        int at = url.indexOf("/products/");
        if (at < 0) return null;
        String handle = url.substring(at + "/products/".length());
        int end = handle.length();
        for (char c : new char[]{'?', '#', '/'}) {
            int i = handle.indexOf(c);
            if (i >= 0 && i < end) end = i;
        }
        handle = handle.substring(0, end);
        // A URL that ends right at /products/ yields an empty handle, which is reported as null.
        return handle.isEmpty() ? null : handle;
    }

    /** Loads one product by Storefront id (numeric or gid) or, when id is empty, by handle. */
    public static ProductModel loadProduct(String id, String handle) throws Exception {
        JSONObject data;
        JSONObject variables = new JSONObject();
        // An id takes precedence over the handle; the handle is used only when id is null or
        // empty.
        if (!TextUtils.isEmpty(id)) {
            variables.put("id", productGid(id));
            data = SDKUtility.graphClient().queryGraph(
                    "query ($id: ID!) { product(id: $id) { " + PRODUCT_FIELDS + " } }", variables);
        } else {
            variables.put("handle", handle);
            data = SDKUtility.graphClient().queryGraph(
                    "query ($handle: String!) { product(handle: $handle) { " + PRODUCT_FIELDS + " } }", variables);
        }
        // optJSONObject returns null both when product is absent and when the Storefront answers
        // null for an unknown id or handle.
        JSONObject product = data.optJSONObject("product");
        // The retry passes the digits as id, so it goes through the id branch and cannot recurse a
        // second time.
        if (product == null && TextUtils.isEmpty(id) && !TextUtils.isEmpty(handle) && TextUtils.isDigitsOnly(handle)) {
            return loadProduct(handle, null); // the app's share links name a product of the store by its id
        }
        if (product == null) {
            throw new Exception("Product not found");
        }
        return parseProduct(product);
    }

    /** Loads the first products of a collection (collectionId given) or of the store. */
    public static ArrayList<ProductModel> loadProducts(String collectionId, int first) throws Exception {
        // first caps how many products the Storefront returns; the products fragment passes 50.
        JSONObject variables = new JSONObject();
        variables.put("first", first);
        JSONArray edges;
        if (!TextUtils.isEmpty(collectionId)) {
            // A bare collection number is turned into a Collection gid, as productGid does for
            // products.
            String gid = collectionId.startsWith("gid://") ? collectionId : "gid://shopify/Collection/" + collectionId;
            variables.put("id", gid);
            JSONObject data = SDKUtility.graphClient().queryGraph(
                    "query ($id: ID!, $first: Int!) { collection(id: $id) { products(first: $first) { edges { node { "
                            + PRODUCT_FIELDS + " } } } } }", variables);
            JSONObject collection = data.optJSONObject("collection");
            // An unknown collection gives an empty list rather than an error.
            edges = collection == null ? new JSONArray()
                    : collection.getJSONObject("products").getJSONArray("edges");
        } else {
            JSONObject data = SDKUtility.graphClient().queryGraph(
                    "query ($first: Int!) { products(first: $first) { edges { node { "
                            + PRODUCT_FIELDS + " } } } }", variables);
            // Without a collection, the store-wide products connection is read; getJSONObject
            // throws if the answer lacks it, and run turns that into onTaskFailed.
            edges = data.getJSONObject("products").getJSONArray("edges");
        }
        ArrayList<ProductModel> products = new ArrayList<>();
        for (int i = 0; i < edges.length(); i++) {
            // Each edge's node is parsed on its own, so the list keeps the Storefront's order.
            products.add(parseProduct(edges.getJSONObject(i).getJSONObject("node")));
        }
        return products;
    }

    /** The store's collections as categories (id without the gid prefix, name, handle, image). */
    public static ArrayList<CategoryModel> loadCollections() throws Exception {
        JSONObject variables = new JSONObject();
        // Only the first 100 collections are read, with no paging beyond that.
        variables.put("first", 100);
        JSONObject data = SDKUtility.graphClient().queryGraph(
                "query ($first: Int!) { collections(first: $first) { edges { node { id title handle description image { id url } } } } }",
                variables);
        JSONArray edges = data.getJSONObject("collections").getJSONArray("edges");
        ArrayList<CategoryModel> categories = new ArrayList<>();
        for (int i = 0; i < edges.length(); i++) {
            JSONObject node = edges.getJSONObject(i).getJSONObject("node");
            CategoryModel category = new CategoryModel();
            // Ids are stored without the gid prefix; loadProducts accepts such a bare id and turns
            // it back into a gid.
            category.setCategory_id(stripGid(node.optString("id")));
            category.setCategory_name(node.optString("title"));
            category.setHandle(node.optString("handle"));
            category.setSub_title(node.optString("description"));
            category.setCategoryType("collection");
            // The position is the index in the Storefront's order, starting at 0.
            category.setPosition(i);
            JSONObject image = node.optJSONObject("image");
            if (image != null) {
                ImageInfo info = new ImageInfo();
                info.setId(image.optString("id"));
                info.setSrc(image.optString("url"));
                info.setOriginalSrc(image.optString("url"));
                category.setImageInfo(info);
            }
            categories.add(category);
        }
        return categories;
    }

    static String stripGid(String id) {
        if (id == null) return "";
        int slash = id.lastIndexOf('/');
        return id.startsWith("gid://") && slash >= 0 ? id.substring(slash + 1) : id;
    }

    /**
     * A missing money object, a missing amount or an unparsable amount all read as 0.
     */
    private static float amount(JSONObject money) {
        if (money == null) return 0f;
        try {
            // optString's fallback "0" applies only when amount is absent; a non-numeric amount is
            // caught below.
            return Float.parseFloat(money.optString("amount", "0"));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /** Maps a Storefront Product object to the SDK's ProductModel. */
    public static ProductModel parseProduct(JSONObject node) {
        ProductModel product = new ProductModel();
        // optString yields an empty string for absent fields, so the model's text setters never
        // receive null here.
        product.setProduct_id(stripGid(node.optString("id")));
        product.setTitle(node.optString("title"));
        product.setDescription(node.optString("description"));
        product.setVendor(node.optString("vendor"));
        product.setProduct_type(node.optString("productType"));
        product.setProductHandle(node.optString("handle"));
        product.setProductURL(node.optString("onlineStoreUrl"));
        JSONArray tags = node.optJSONArray("tags");
        if (tags != null) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < tags.length(); i++) list.add(tags.optString(i));
            // Tags are joined with commas and no spaces, so ["sale","new"] becomes "sale,new".
            product.setTags(TextUtils.join(",", list));
        }
        // The raw node is kept on the model as JSON text, alongside the parsed fields.
        product.setJsonObject(node.toString());

        ArrayList<ImageInfo> images = new ArrayList<>();
        JSONObject imagesObject = node.optJSONObject("images");
        JSONArray imageEdges = imagesObject == null ? null : imagesObject.optJSONArray("edges");
        if (imageEdges != null) {
            for (int i = 0; i < imageEdges.length(); i++) {
                JSONObject image = imageEdges.optJSONObject(i).optJSONObject("node");
                // Edges without a node are skipped rather than producing empty entries; variants
                // and order lines follow the same rule.
                if (image == null) continue;
                ImageInfo info = new ImageInfo();
                info.setId(image.optString("id"));
                info.setSrc(image.optString("url"));
                info.setOriginalSrc(image.optString("url"));
                images.add(info);
            }
        }
        product.setImageInfoList(images);
        // The first image becomes the product's main image; with no images the main image is left
        // unset.
        if (!images.isEmpty()) product.setImageInfo(images.get(0));

        ArrayList<ProductOptions> options = new ArrayList<>();
        JSONArray optionArray = node.optJSONArray("options");
        if (optionArray != null) {
            for (int i = 0; i < optionArray.length(); i++) {
                JSONObject option = optionArray.optJSONObject(i);
                ProductOptions productOption = new ProductOptions();
                productOption.setName(option.optString("name"));
                // Option and variant positions are 1-based, while the lists themselves are
                // 0-based.
                productOption.setPosition(i + 1);
                ArrayList<String> values = new ArrayList<>();
                JSONArray valueArray = option.optJSONArray("values");
                if (valueArray != null) {
                    for (int j = 0; j < valueArray.length(); j++) values.add(valueArray.optString(j));
                }
                productOption.setValues(values);
                options.add(productOption);
            }
        }
        product.setOptionList(options);

        ArrayList<Variant> variants = new ArrayList<>();
        boolean anyAvailable = false;
        JSONObject variantsObject = node.optJSONObject("variants");
        JSONArray variantEdges = variantsObject == null ? null : variantsObject.optJSONArray("edges");
        if (variantEdges != null) {
            for (int i = 0; i < variantEdges.length(); i++) {
                JSONObject v = variantEdges.optJSONObject(i).optJSONObject("node");
                if (v == null) continue;
                Variant variant = new Variant();
                variant.setVariants_Id(stripGid(v.optString("id")));
                variant.setTitle(v.optString("title"));
                variant.setPosition(i + 1);
                JSONObject priceObject = v.optJSONObject("price");
                if (priceObject != null && !TextUtils.isEmpty(priceObject.optString("currencyCode"))) {
                    // Each variant that carries a currency code overwrites the shared currency, so
                    // it ends up holding the code of the last such variant parsed by any call.
                    currency = priceObject.optString("currencyCode");
                }
                float price = amount(priceObject);
                float compareAt = amount(v.optJSONObject("compareAtPrice"));
                variant.setPrice(price);
                // Example: price 75 and compareAt 100 give an original price of 100 and a discount
                // of (100-75)*100/100 = 25 percent. With no compareAt, or a compareAt at or below
                // the price, the original price equals the price and the discount is 0.
                variant.setOriginal_price(compareAt > price ? compareAt : price);
                variant.setTotal_discount(compareAt > price ? (compareAt - price) * 100f / compareAt : 0f);
                // A variant without availableForSale counts as available; the product is marked
                // out of stock only when it has variants and none of them is available.
                boolean available = v.optBoolean("availableForSale", true);
                anyAvailable |= available;
                // quantityCheck is true when the variant is unavailable or has stock above 0; an
                // available variant with 0 or unknown quantity gets false, since optInt gives 0
                // for a missing value.
                variant.setQuantityCheck(!available || v.optInt("quantityAvailable") > 0);
                // An unknown quantity is stored as -1 for an available variant and 0 for an
                // unavailable one; a known quantity is kept as it is.
                variant.setQuantity(v.isNull("quantityAvailable") ? (available ? -1 : 0) : v.optInt("quantityAvailable"));
                // Each selected option becomes a ProductOptions holding its single value, in the
                // order the Storefront lists them; findVariantIndex pairs them by index with the
                // product's options.
                ArrayList<ProductOptions> selected = new ArrayList<>();
                JSONArray selectedOptions = v.optJSONArray("selectedOptions");
                if (selectedOptions != null) {
                    for (int j = 0; j < selectedOptions.length(); j++) {
                        JSONObject so = selectedOptions.optJSONObject(j);
                        ProductOptions po = new ProductOptions();
                        po.setName(so.optString("name"));
                        ArrayList<String> value = new ArrayList<>();
                        value.add(so.optString("value"));
                        po.setValues(value);
                        selected.add(po);
                    }
                }
                variant.setOptionList(selected);
                JSONObject image = v.optJSONObject("image");
                ArrayList<ImageInfo> variantImages = new ArrayList<>();
                if (image != null) {
                    ImageInfo info = new ImageInfo();
                    info.setId(image.optString("id"));
                    info.setSrc(image.optString("url"));
                    info.setOriginalSrc(image.optString("url"));
                    variantImages.add(info);
                }
                variant.setImageInfoArrayList(variantImages);
                variants.add(variant);
            }
        }
        product.setVariantList(variants);
        // A product with no variants at all is not marked out of stock.
        product.setIsOutOfStock(!variants.isEmpty() && !anyAvailable);
        // Marks the model as complete, since it was built from the full PRODUCT_FIELDS selection.
        product.setIsAllDetailsAvailable(true);
        return product;
    }

    /**
     * Index of the variant whose option values equal chosen (product option name → value), or -1.
     * A variant's options stand in the order of the product's, each with its value in getValues().
     */
    public static int findVariantIndex(ProductModel product, java.util.Map<String, String> chosen) {
        // Returns the first variant that matches. A product option whose name is missing from
        // chosen does not restrict the match, and a variant with no option list matches at once.
        // Example: for product options [Size, Color] and chosen {Size: M}, variants (S, Red) and
        // (M, Red) give index 1, since only Size is compared.
        if (product == null || product.getVariantList() == null) return -1;
        ArrayList<Variant> variants = product.getVariantList();
        for (int i = 0; i < variants.size(); i++) {
            Variant variant = variants.get(i);
            boolean match = true;
            if (variant.getOptionList() != null) {
                for (int j = 0; j < variant.getOptionList().size(); j++) {
                    ProductOptions option = variant.getOptionList().get(j);
                    String value = option.getValues() == null || option.getValues().isEmpty() ? null : option.getValues().get(0);
                    // wanted is taken by position: the variant's j-th option is checked against
                    // the chosen value for the product's j-th option name.
                    String wanted = product.getOptionList() == null || j >= product.getOptionList().size() ? null
                            : chosen.get(product.getOptionList().get(j).getName());
                    if (wanted != null && !wanted.equals(value)) {
                        match = false;
                        break;
                    }
                }
            }
            // Because the loop returns on the first match, a partly specified choice picks the
            // earliest compatible variant.
            if (match) return i;
        }
        return -1;
    }

    /** Index of the variant with this id (numeric or gid), or -1. */
    public static int variantIndexOf(ProductModel product, String variantId) {
        if (product == null || product.getVariantList() == null || TextUtils.isEmpty(variantId)) return -1;
        String id = stripGid(variantId);
        for (int i = 0; i < product.getVariantList().size(); i++) {
            if (id.equals(stripGid(product.getVariantList().get(i).getVariants_Id()))) return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ cart

    /**
     * Builds the cart line for the product's variant and quantity and adds it through CartService
     * (one line a variant, refused past its stock); an accepted line also goes to the local cart
     * (pending sync) and the screens hear the local "cart_update_broadcast". Returns the service's
     * message.
     */
    public static String addToCart(Context context, ProductModel product, int variantIndex, int quantity) {
        // variantIndex must be a valid index into the variant list; an out-of-range value throws
        // before anything is added.
        Variant variant = product.getVariantList().get(variantIndex);
        ShoppingCartItem cartItem = new ShoppingCartItem();
        cartItem.setProduct(product);
        cartItem.setQuantity(quantity);
        cartItem.setAvailQuantity(variant.getQuantity());
        cartItem.setVariantIndex(variantIndex);
        cartItem.setVariant_id(variant.getVariants_Id());
        cartItem.setSubscriptionOnly(product.isSubscriptionOnly() ? "1" : "0");
        cartItem.setSelling_plan_id("");
        // The line is marked unavailable only when stock is tracked and below 1.
        cartItem.setAvailableForSale(!(variant.isQuantityCheck() && variant.getQuantity() < 1));
        // R.string.add selects the add operation, and the returned text tells whether CartService
        // accepted the line.
        String message = new CartService(context).performDBOperation(cartItem, R.string.add, quantity);
        // Success is recognised by comparing with the added_to_your_bag string, so any other
        // message, such as a stock refusal, returns without touching the local cart or
        // broadcasting.
        if (!message.equals(context.getString(R.string.added_to_your_bag))) return message;
        // Attributes listed under excluded_attributes in the app's private preferences are passed
        // on to CartHelper; the value is null when none were saved.
        String excluded = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getString("excluded_attributes", null);
        CartHelper.applyCartAttributes(LocalCart.getInstance(), cartItem, false, excluded);
        // The broadcast goes through LocalBroadcastManager, so only receivers registered there in
        // this process hear it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("cart_update_broadcast"));
        return message;
    }

    // ------------------------------------------------------------------ customer

    private static String customerToken() throws Exception {
        // Each order and address call starts here, so a signed-out user gets the "Please log in"
        // failure before any network request.
        Customer.Token token = SDKUtility.getCustomerAccessToken();
        if (token == null || TextUtils.isEmpty(token.accessToken)) {
            throw new Exception("Please log in");
        }
        return token.accessToken;
    }

    /** The signed-in customer's orders, newest first as the Storefront returns them. */
    public static ArrayList<Customer.Order> loadOrders(int first) throws Exception {
        JSONObject variables = new JSONObject();
        variables.put("token", customerToken());
        // first limits the number of orders, and each order brings at most 50 line items.
        variables.put("first", first);
        JSONObject data = SDKUtility.graphClient().queryGraph(
                "query ($token: String!, $first: Int!) { customer(customerAccessToken: $token) { orders(first: $first) { edges { node { "
                        + "id name orderNumber processedAt statusUrl financialStatus fulfillmentStatus "
                        + "totalPrice { amount currencyCode } "
                        + "lineItems(first: 50) { edges { node { title quantity variant { id title price { amount } image { url } product { id } } } } } "
                        + "} } } } }", variables);
        JSONObject customer = data.optJSONObject("customer");
        ArrayList<Customer.Order> orders = new ArrayList<>();
        // When the Storefront returns no customer, the result is an empty list rather than an
        // error.
        if (customer == null) return orders;
        JSONArray edges = customer.getJSONObject("orders").getJSONArray("edges");
        for (int i = 0; i < edges.length(); i++) {
            orders.add(parseOrder(edges.getJSONObject(i).getJSONObject("node")));
        }
        return orders;
    }

    static Customer.Order parseOrder(JSONObject node) {
        Date processedAt = null;
        String date = node.optString("processedAt", "");
        if (!TextUtils.isEmpty(date)) {
            try {
                // Only the part up to the seconds is parsed. A trailing Z sets UTC, while any
                // other offset is ignored and the time is read in the device's zone. A parse
                // failure leaves processedAt null.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                if (date.endsWith("Z")) format.setTimeZone(TimeZone.getTimeZone("UTC"));
                processedAt = format.parse(date);
            } catch (Exception ignored) {
            }
        }
        JSONObject total = node.optJSONObject("totalPrice");
        List<LineItem> lineItems = new ArrayList<>();
        JSONObject lineItemsObject = node.optJSONObject("lineItems");
        JSONArray edges = lineItemsObject == null ? null : lineItemsObject.optJSONArray("edges");
        if (edges != null) {
            for (int i = 0; i < edges.length(); i++) {
                JSONObject item = edges.optJSONObject(i).optJSONObject("node");
                if (item == null) continue;
                JSONObject variant = item.optJSONObject("variant");
                String variantId = variant == null ? "" : stripGid(variant.optString("id"));
                // Without a variant, the line gets an empty variant id, a null product id, title
                // and image, and a price of 0.
                String productId = variant == null || variant.optJSONObject("product") == null ? null
                        : stripGid(variant.optJSONObject("product").optString("id"));
                ImageInfo imageInfo = null;
                if (variant != null && variant.optJSONObject("image") != null) {
                    imageInfo = new ImageInfo();
                    imageInfo.setSrc(variant.optJSONObject("image").optString("url"));
                }
                // The float goes through Float.toString, so 19.99f becomes exactly 19.99 rather
                // than the binary expansion that BigDecimal(double) would give.
                BigDecimal price = new BigDecimal(Float.toString(variant == null ? 0f : amount(variant.optJSONObject("price"))));
                lineItems.add(new LineItem(null, variantId, productId, item.optString("title"),
                        variant == null ? null : variant.optString("title"), item.optInt("quantity"),
                        null, price, imageInfo, null));
            }
        }
        // A missing total gives an empty currency and an amount of 0.
        return new Customer.Order(node.optString("id"), node.optString("name"), node.optInt("orderNumber"),
                processedAt, total == null ? "" : total.optString("currencyCode"),
                new BigDecimal(total == null ? "0" : total.optString("amount", "0")),
                node.optString("financialStatus"), node.optString("fulfillmentStatus"), lineItems,
                node.optString("statusUrl"), null);
    }

    /** One saved address with its Storefront id. */
    /**
     * The saved addresses (default first) as CartManager's address list, then the global
     * "address_broadcast" on which the profile redraws its address section from that list.
     */
    public static void publishAddresses(Context context, List<SavedAddress> saved) {
        // Only the AddressModel of each entry is published; ids and default flags are dropped, so
        // the list's order is all the receiver sees.
        List<AddressModel> addresses = new ArrayList<>();
        for (SavedAddress s : saved) addresses.add(s.address);
        privaza.android.baselib.utils.CartManager.getInstance(context).setAddressList(addresses);
        // Unlike the cart broadcast, this one is a global Context broadcast, not a local one.
        context.sendBroadcast(new Intent("address_broadcast"));
    }

    /**
     * Immutable pairing of an address with its Storefront id and whether it is the customer's
     * default.
     */
    public static final class SavedAddress {
        public final String id;
        public final AddressModel address;
        public final boolean isDefault;

        SavedAddress(String id, AddressModel address, boolean isDefault) {
            this.id = id;
            this.address = address;
            this.isDefault = isDefault;
        }
    }

    /**
     * The same fields that addressInput writes, plus id.
     */
    private static final String ADDRESS_FIELDS = "id firstName lastName company address1 address2 city province country zip phone";

    /** The signed-in customer's saved addresses, the default one first. */
    public static ArrayList<SavedAddress> loadAddresses() throws Exception {
        JSONObject variables = new JSONObject();
        variables.put("token", customerToken());
        JSONObject data = SDKUtility.graphClient().queryGraph(
                "query ($token: String!) { customer(customerAccessToken: $token) { defaultAddress { id } "
                        + "addresses(first: 50) { edges { node { " + ADDRESS_FIELDS + " } } } } }", variables);
        JSONObject customer = data.optJSONObject("customer");
        ArrayList<SavedAddress> list = new ArrayList<>();
        if (customer == null) return list;
        String defaultId = customer.optJSONObject("defaultAddress") == null ? ""
                : customer.optJSONObject("defaultAddress").optString("id");
        JSONArray edges = customer.getJSONObject("addresses").getJSONArray("edges");
        for (int i = 0; i < edges.length(); i++) {
            JSONObject node = edges.getJSONObject(i).getJSONObject("node");
            AddressModel address = CustomerCalls.address(node);
            // The default flag compares full gids, both taken from the same answer.
            boolean isDefault = node.optString("id").equals(defaultId);
            SavedAddress saved = new SavedAddress(node.optString("id"), address, isDefault);
            // The default entry is inserted at index 0, and the others are appended in the
            // Storefront's order.
            if (isDefault) list.add(0, saved); else list.add(saved);
        }
        return list;
    }

    /**
     * Maps the model's names onto MailingAddressInput: state becomes province, pincode becomes zip
     * and mobile becomes phone.
     */
    private static JSONObject addressInput(AddressModel a) throws Exception {
        JSONObject input = new JSONObject();
        input.put("firstName", a.getFirst_name());
        input.put("lastName", a.getLast_name());
        input.put("company", a.getCompany());
        input.put("address1", a.getAddress1());
        input.put("address2", a.getAddress2());
        input.put("city", a.getCity());
        input.put("province", a.getState());
        input.put("country", a.getCountry());
        input.put("zip", a.getPincode());
        input.put("phone", a.getMobile());
        return input;
    }

    private static void throwUserErrors(JSONObject payload) throws Exception {
        // A null payload, which means the mutation's field was absent from the answer, throws "No
        // answer".
        if (payload == null) throw new Exception("No answer");
        JSONArray errors = payload.optJSONArray("customerUserErrors");
        // customerUserErrors is preferred, and userErrors is read only when the first is absent;
        // only the first error's message is thrown.
        if (errors == null) errors = payload.optJSONArray("userErrors");
        if (errors != null && errors.length() > 0) {
            // The first error's message, possibly empty, becomes the exception text that run
            // passes to onTaskFailed.
            throw new Exception(errors.getJSONObject(0).optString("message"));
        }
    }

    /** Saves the address: a new one when id is empty, else an update of that address. */
    public static String saveAddress(String id, AddressModel address) throws Exception {
        JSONObject variables = new JSONObject();
        variables.put("token", customerToken());
        variables.put("address", addressInput(address));
        // With an empty id a create mutation runs and the new address id is returned, or an empty
        // string if the payload lacks it.
        if (TextUtils.isEmpty(id)) {
            JSONObject data = SDKUtility.graphClient().mutateGraph(
                    "mutation ($token: String!, $address: MailingAddressInput!) { customerAddressCreate(customerAccessToken: $token, address: $address) { "
                            + "customerAddress { id } customerUserErrors { message } } }", variables);
            JSONObject payload = data.optJSONObject("customerAddressCreate");
            throwUserErrors(payload);
            return payload.optJSONObject("customerAddress") == null ? "" : payload.optJSONObject("customerAddress").optString("id");
        }
        // id is added only for the update, whose mutation declares $id; the create mutation does
        // not declare it.
        variables.put("id", id);
        JSONObject data = SDKUtility.graphClient().mutateGraph(
                "mutation ($token: String!, $id: ID!, $address: MailingAddressInput!) { customerAddressUpdate(customerAccessToken: $token, id: $id, address: $address) { "
                        + "customerAddress { id } customerUserErrors { message } } }", variables);
        throwUserErrors(data.optJSONObject("customerAddressUpdate"));
        // An update returns the id it was given.
        return id;
    }

    /** Makes the saved address the customer's default one. */
    public static void setDefaultAddress(String id) throws Exception {
        JSONObject variables = new JSONObject();
        variables.put("token", customerToken());
        variables.put("id", id);
        JSONObject data = SDKUtility.graphClient().mutateGraph(
                "mutation ($token: String!, $id: ID!) { customerDefaultAddressUpdate(customerAccessToken: $token, addressId: $id) { "
                        + "customerUserErrors { message } } }", variables);
        // Completes without a result unless the payload is missing or carries user errors.
        throwUserErrors(data.optJSONObject("customerDefaultAddressUpdate"));
    }

    /** Deletes the saved address. */
    public static void deleteAddress(String id) throws Exception {
        JSONObject variables = new JSONObject();
        variables.put("token", customerToken());
        variables.put("id", id);
        JSONObject data = SDKUtility.graphClient().mutateGraph(
                "mutation ($token: String!, $id: ID!) { customerAddressDelete(customerAccessToken: $token, id: $id) { "
                        + "customerUserErrors { message } } }", variables);
        throwUserErrors(data.optJSONObject("customerAddressDelete"));
    }

    /** Asks the store to e-mail a password-reset link to email. */
    public static void recoverPassword(String email) throws Exception {
        JSONObject variables = new JSONObject();
        variables.put("email", email);
        JSONObject data = SDKUtility.graphClient().mutateGraph(
                "mutation ($email: String!) { customerRecover(email: $email) { customerUserErrors { message } } }", variables);
        // Unlike the address calls, this one sends no token, only the e-mail.
        throwUserErrors(data.optJSONObject("customerRecover"));
    }
}
