package com.zalvevik.app713744883.checkout;

import android.os.Bundle;
import android.text.TextUtils;

import com.zalvevik.app713744883.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.checkout.api.ProductsApi;
import ecommerce.plobalapps.shopify.checkout.storefront.ProductSearchRequest;
import ecommerce.plobalapps.shopify.common.IDutility;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.SortItems;
import privaza.android.baselib.utils.CartManager;

/**
 * Catalog requests, answered from the store's Storefront API:
 * 2 home banners (then 3), 18 featured products, 29 product section title, 12 sort options,
 * 33 filters, 39 wishlist load for search, 59 LimeSpot recommendations and Klaviyo events.
 */
class CatalogRequests {

    /** The Storefront handle of the store's featured collection (Shopify's "Home page"). */
    static final String FEATURED_HANDLE = "frontpage";

    static boolean handle(AppInfoHelper hub, final AppInfoHelper.Request request) {
        switch (request.what) {
            case 2:
                background(() -> banners(request));
                return true;
            case 18:
                background(() -> featuredProducts(request));
                return true;
            case 29:
                sectionTitle(request);
                return true;
            case 12:
                sortOptions(request);
                return true;
            case 33:
                background(() -> filters(request));
                return true;
            case 39:
                CartManager store = CartManager.getInstance(request.context);
                store.setWishListItems(store.getWishListItems());
                request.replyStatus(true);
                return true;
            case 59:
                if ("LIMESPOT".equalsIgnoreCase(request.data.getString("TAG", ""))) {
                    background(() -> recommendations(request));
                }
                // Klaviyo events: the app has no Klaviyo client; nothing to answer.
                return true;
            default:
                return false;
        }
    }

    private static void background(Runnable work) {
        new Thread(work).start();
    }

    // ------------------------------------------------------------------ 2 / 3 banners

    /**
     * Svc 2: the banners of the app details' home layouts, in CartManager: those of "banner"
     * layouts are the smart banners, the others' the custom banners. When the details have none,
     * the store's collections that have an image become the smart banners (type "category", with
     * their CategoryModel). Reply 2 {REQUEST_STATUS, SHOW}, then reply 3 for the custom banners.
     */
    private static void banners(AppInfoHelper.Request request) {
        ArrayList<BannerModel> banners = new ArrayList<>();
        ArrayList<BannerModel> customBanners = new ArrayList<>();
        for (LayoutModel layout : LayoutModel.listFromJson(privaza.android.baselib.utils.AppGlobals.appDetails.getHome_layouts())) {
            if (layout.getList() != null) ("banner".equals(layout.getType()) ? banners : customBanners).addAll(layout.getList());
        }
        boolean ok = true;
        if (banners.isEmpty() && customBanners.isEmpty()) try {
            JSONObject data = SDKUtility.graphClient().queryGraph(
                    "{ collections(first: 50) { edges { node { id title handle image { url } } } } }", null);
            JSONArray edges = data.getJSONObject("collections").optJSONArray("edges");
            for (int i = 0; edges != null && i < edges.length(); i++) {
                JSONObject node = edges.getJSONObject(i).getJSONObject("node");
                JSONObject image = node.optJSONObject("image");
                if (image == null || TextUtils.isEmpty(image.optString("url"))) {
                    continue;
                }
                CategoryModel category = new CategoryModel();
                category.setCategory_id(IDutility.plainId(node.optString("id")));
                category.setCategory_name(node.optString("title"));
                category.setHandle(node.optString("handle"));
                BannerModel banner = new BannerModel();
                banner.setBanner_id(category.getCategory_id());
                banner.setBanner_name(category.getCategory_name());
                banner.setBanner_url(image.optString("url"));
                ImageInfo info = new ImageInfo();
                info.setSrc(image.optString("url"));
                banner.setImageInfo(info);
                banner.setType_of_banner("category");
                banner.setCategoryModel(category);
                banners.add(banner);
            }
        } catch (Exception e) {
            ok = false;
        }
        CartManager manager = CartManager.getInstance(request.context);
        if (ok) {
            manager.setSmartBanners(banners);
        }
        Bundle b = request.statusBundle(ok);
        b.putBoolean("SHOW", true);
        request.reply(b);
        manager.setCustomBanners(customBanners);
        Bundle custom = request.statusBundle(true);
        custom.putBoolean("SHOW", true);
        request.reply(3, custom);
    }

    // ------------------------------------------------------------------ 18 / 29 featured products

    /**
     * Svc 18 {TAG: the next page's cursor, "" first; SIZE}: a page of the featured collection
     * (frontpage); when the store has none, of all products. Reply {REQUEST_STATUS, product_list,
     * is_featured_product, products_end, TAG: the next cursor}.
     */
    private static void featuredProducts(AppInfoHelper.Request request) {
        String cursor = request.data.getString("TAG", "");
        Bundle b = request.statusBundle(true);
        try {
            ArrayList<ProductModel> products;
            String next;
            boolean end;
            boolean featured = true;
            ConfigModel page;
            try {
                page = ProductsApi.storefrontCollection(null, FEATURED_HANDLE, cursor, "", null, 20);
            } catch (Exception noFeatured) {
                if (!TextUtils.isEmpty(cursor)) {
                    throw noFeatured;
                }
                page = null;
            }
            if (page != null) {
                products = productsOf(page);
                JSONObject status = (JSONObject) page.object2;
                next = status.optString("TAG");
                end = status.optBoolean("products_end", true);
            } else {
                featured = false;
                JSONObject variables = new JSONObject().put("first", 20)
                        .put("after", TextUtils.isEmpty(cursor) ? JSONObject.NULL : cursor);
                JSONObject connection = SDKUtility.graphClient().queryGraph(
                        "query($first: Int, $after: String) { products(first: $first, after: $after, sortKey: BEST_SELLING) {"
                                + " pageInfo { hasNextPage endCursor } edges { node { "
                                + ecommerce.plobalapps.shopify.buy3.data.mapper.ProductMapper.PRODUCT_FIELDS + " } } } }",
                        variables).getJSONObject("products");
                products = ProductSearchRequest.productsOf(connection, false);
                JSONObject info = connection.optJSONObject("pageInfo");
                end = info == null || !info.optBoolean("hasNextPage");
                next = info == null || info.isNull("endCursor") ? "" : info.optString("endCursor");
            }
            b.putParcelableArrayList(request.getString(R.string.product_list), products);
            b.putBoolean("is_featured_product", featured);
            b.putBoolean("products_end", end);
            b.putString("TAG", next);
        } catch (Exception e) {
            b.putBoolean("REQUEST_STATUS", false);
        }
        request.reply(b);
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<ProductModel> productsOf(ConfigModel page) {
        return page.object1 instanceof ArrayList ? (ArrayList<ProductModel>) page.object1 : new ArrayList<ProductModel>();
    }

    /**
     * Svc 29 {get_featured_title}: the product section's title, reply {REQUEST_STATUS, config: JSON
     * {message}} - "Featured products" for the featured collection, else "Popular products".
     */
    private static void sectionTitle(AppInfoHelper.Request request) {
        boolean featured = request.data.getBoolean(request.getString(R.string.get_featured_title), false);
        Bundle b = request.statusBundle(true);
        try {
            b.putString(request.getString(R.string.config), new JSONObject()
                    .put(request.getString(R.string.message), featured ? "Featured products" : "Popular products").toString());
        } catch (Exception ignored) {
            // plain values
        }
        request.reply(b);
    }

    // ------------------------------------------------------------------ 12 sort options

    /**
     * Svc 12: the sort options of a product list, reply {REQUEST_STATUS, avail_soting_type_list:
     * ArrayList of SortItems}. sort_by (and id, which the screens compare with it) is a Storefront
     * ProductCollectionSortKeys name with "_DESC" for the reverse order - the form a category's
     * sort_order comes in from the app details, so ProductActivity.applySortOrder finds the
     * category's own order among them, and the form CollectionQuery.sortKey reads; name is the
     * label shown.
     */
    private static void sortOptions(AppInfoHelper.Request request) {
        ArrayList<SortItems> items = new ArrayList<>();
        items.add(sortItem("MANUAL", request.getString(R.string.manual_asc), "asc"));
        items.add(sortItem("BEST_SELLING", request.getString(R.string.best_selling_desc), "asc"));
        items.add(sortItem("TITLE", request.getString(R.string.title_asc), "asc"));
        items.add(sortItem("TITLE_DESC", request.getString(R.string.title_desc), "desc"));
        items.add(sortItem("PRICE", request.getString(R.string.price_asc), "asc"));
        items.add(sortItem("PRICE_DESC", request.getString(R.string.price_desc), "desc"));
        items.add(sortItem("CREATED", request.getString(R.string.created_asc), "asc"));
        items.add(sortItem("CREATED_DESC", request.getString(R.string.created_desc), "desc"));
        Bundle b = request.statusBundle(true);
        b.putSerializable(request.getString(R.string.avail_soting_type_list), items);
        request.reply(b);
    }

    private static SortItems sortItem(String key, String label, String order) {
        return new SortItems(key, label, key, order);
    }

    // ------------------------------------------------------------------ 33 filters

    /**
     * Svc 33 {categorymodel, keywords, integrations}: the Storefront filters of the category's
     * products (each filter's values with their counts; a value's value is its filter input
     * JSON, which ShopifyFilterBuilder reads back). Without a category's id or handle, the
     * Storefront search for the keywords gives them (its productFilters). Reply {REQUEST_STATUS,
     * TAG list, list: ArrayList of FilterModel}.
     */
    private static void filters(AppInfoHelper.Request request) {
        Bundle b = request.statusBundle(true);
        b.putString("TAG", request.getString(R.string.list));
        try {
            CategoryModel category = request.data.getParcelable(request.getString(R.string.categorymodel));
            boolean byId = category != null && !TextUtils.isEmpty(category.getCategory_id());
            boolean byHandle = !byId && category != null && !TextUtils.isEmpty(category.getHandle());
            JSONObject variables = new JSONObject();
            String fields = "{ id label type values { id label count input } }";
            JSONArray filters;
            if (byId || byHandle) {
                if (byId) {
                    variables.put("id", IDutility.getEndPointwithID("gid://shopify/Collection/", category.getCategory_id()));
                } else {
                    variables.put("handle", category.getHandle());
                }
                JSONObject collection = SDKUtility.graphClient().queryGraph(
                        "query(" + (byId ? "$id: ID" : "$handle: String") + ") { collection(" + (byId ? "id: $id" : "handle: $handle") + ") {"
                                + " products(first: 1) { filters " + fields + " } } }",
                        variables).optJSONObject("collection");
                filters = collection == null ? null : collection.getJSONObject("products").optJSONArray("filters");
            } else {
                variables.put("query", request.data.getString(request.getString(R.string.keywords), ""));
                filters = SDKUtility.graphClient().queryGraph("query($query: String!) { search(query: $query, first: 1) { productFilters "
                        + fields + " } }", variables).getJSONObject("search").optJSONArray("productFilters");
            }
            ArrayList<FilterModel> list = new ArrayList<>();
            for (int i = 0; filters != null && i < filters.length(); i++) {
                JSONObject filter = filters.getJSONObject(i);
                FilterModel model = new FilterModel();
                model.setId(filter.optString("id"));
                model.setName(filter.optString("label"));
                ArrayList<FilterValueModel> values = new ArrayList<>();
                JSONArray array = filter.optJSONArray("values");
                for (int j = 0; array != null && j < array.length(); j++) {
                    JSONObject value = array.getJSONObject(j);
                    FilterValueModel valueModel = new FilterValueModel();
                    valueModel.setLabel(value.optString("label"));
                    Object input = value.opt("input");
                    valueModel.setValue(input == null ? value.optString("id") : input.toString());
                    valueModel.setCount(value.optInt("count"));
                    values.add(valueModel);
                }
                model.setValues(values);
                if (!values.isEmpty()) {
                    list.add(model);
                }
            }
            b.putParcelableArrayList(request.getString(R.string.list), list);
        } catch (Exception e) {
            b.putBoolean("REQUEST_STATUS", false);
        }
        request.reply(b);
    }

    // ------------------------------------------------------------------ 59 recommendations

    /**
     * Svc 59 TAG LIMESPOT {type, ID: product ids (comma separated) or a home layout's id,
     * layout_model, integrations}. type ACTIVTY_LOG and Users are events (no answer). Otherwise
     * the products: the Storefront recommendations of the given products (those of the cart when
     * ID names none), else the best sellers. Reply {REQUEST_STATUS, TAG, type, integrations,
     * layout_model with the products, list and product_list: the products, products_end true}.
     */
    private static void recommendations(AppInfoHelper.Request request) {
        String type = request.data.getString(request.getString(R.string.type), "");
        if ("ACTIVTY_LOG".equalsIgnoreCase(type) || "Users".equalsIgnoreCase(type)) {
            return;
        }
        Bundle b = new Bundle(request.data);
        b.putBoolean("REQUEST_STATUS", true);
        try {
            ArrayList<String> ids = new ArrayList<>();
            for (String id : request.data.getString("ID", "").split(",")) {
                if (id.trim().matches("\\d+|gid://shopify/Product/\\d+")) {
                    ids.add(id.trim());
                }
            }
            if (ids.isEmpty() && request.data.getParcelable("layout_model") == null) {
                for (ShoppingCartItem item : CartManager.getInstance(request.context).getCartItems()) {
                    if (item.getProduct() != null && item.getProduct().getProduct_id() != null) {
                        ids.add(item.getProduct().getProduct_id());
                    }
                }
            }
            ArrayList<ProductModel> products = new ArrayList<>();
            ArrayList<String> seen = new ArrayList<>();
            for (String id : ids) {
                seen.add(IDutility.plainId(id));
            }
            for (String id : ids) {
                JSONArray list = SDKUtility.graphClient().queryGraph(
                        "query($id: ID!) { productRecommendations(productId: $id) { "
                                + ecommerce.plobalapps.shopify.buy3.data.mapper.ProductMapper.PRODUCT_FIELDS + " } }",
                        new JSONObject().put("id", IDutility.getEndPointwithID("gid://shopify/Product/", id)))
                        .optJSONArray("productRecommendations");
                for (int i = 0; list != null && i < list.length(); i++) {
                    ProductModel product = ecommerce.plobalapps.shopify.buy3.data.mapper.ProductMapper.toProduct(list.getJSONObject(i));
                    if (product != null && !seen.contains(IDutility.plainId(product.getProduct_id()))) {
                        seen.add(IDutility.plainId(product.getProduct_id()));
                        products.add(product);
                    }
                }
            }
            if (ids.isEmpty()) {
                JSONObject connection = SDKUtility.graphClient().queryGraph(
                        "{ products(first: 10, sortKey: BEST_SELLING) { edges { node { "
                                + ecommerce.plobalapps.shopify.buy3.data.mapper.ProductMapper.PRODUCT_FIELDS + " } } } }", null)
                        .getJSONObject("products");
                products = ProductSearchRequest.productsOf(connection, false);
            }
            LayoutModel layout = request.data.getParcelable("layout_model");
            if (layout != null) {
                layout.setProductModel(products);
                b.putParcelable("layout_model", layout);
            }
            b.putParcelableArrayList(request.getString(R.string.list), products);
            b.putParcelableArrayList(request.getString(R.string.product_list), products);
            b.putBoolean("products_end", true);
        } catch (Exception e) {
            b.putBoolean("REQUEST_STATUS", false);
        }
        request.reply(b);
    }
}
