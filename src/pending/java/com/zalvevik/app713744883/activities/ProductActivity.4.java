package com.zalvevik.app713744883.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.checkout.AnalyticsTracker;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.filter.FilterBottomSheet;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.buy3.callbacks.ResponseCallbacks;
import ecommerce.plobalapps.shopify.buy3.config.StoreConfig;
import ecommerce.plobalapps.shopify.buy3.services.CategoryInfoService;
import ecommerce.plobalapps.shopify.buy3.services.CollectionProductsService;
import ecommerce.plobalapps.shopify.buy3.services.HandleProductsService;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.checkout.SearchQueryService;
import ecommerce.plobalapps.shopify.checkout.filters.ShopifyFilterBuilder;
import ecommerce.plobalapps.shopify.checkout.search.BoostCommerceService;
import ecommerce.plobalapps.shopify.checkout.search.SearchSpringService;
import ecommerce.plobalapps.shopify.checkout.search.searchanise.SearchaniseService;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.listeners.ActivityResultListener;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.MetaFieldModel;
import privaza.android.baselib.model.ProductModel;

/**
 * Product list screen for one category. It receives filter results from FilterBottomSheet and
 * activity results through ActivityResultListener.
 */
public class ProductActivity extends BaseActivity implements FilterBottomSheet.FilterResultListener, ActivityResultListener {
    public AppInfoHelper appConfig;
    private LinearLayout headerLayout = null;
    private TextView headerText;
    TextView sortText = null, filterText = null;
    SortClickListener sortListener = null;
    AlertDialog dialog = null;
    private int selectedIndex = -1;
    private CategoryModel category;
    /**
     * pageNumber is sent as-is to every product service. It starts as an empty string.
     */
    private String title, pageNumber = "";
    private ArrayList<MetaFieldModel> metaFields;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    /**
     * hasReachedEnd is updated from the products_end value of search responses.
     */
    private boolean hasReachedEnd = false, showOutOfStock = true, loadMoreEnabled = false, filtersApplied = false, cacheEnabled;
    private IntegrationsModel integrations, fallbackIntegration;
    boolean hasFilters2 = false;
    private ArrayList<FilterModel> filters;
    private ArrayList<Storefront.ProductFilter> productFilters = null;
    private String category_id = "", sort = "";

    // Loads the product list for the current category, either through the configured search
    // integration, through Shopify filters or through the storefront category queries.
    private void loadProducts() {
        // Local copies fix the values for this request. pNo is captured by the callbacks below, so
        // a later page change does not affect this response.
        String cat = category_id, sortText = sort;
        String typeStr = "";
        // A null sort is passed on as "".
        if (sortText == null)
            sortText = "";
        String pNo = pageNumber;
        // This local shadows the field. Callbacks that use category see this instance, while code
        // written as ProductActivity.this.category reads the field when the response arrives.
        CategoryModel category = this.category;
        String connection = "";

        // Reset on every call, and only the shopify_filters case refills it. The branches below
        // are tried in order: a non-empty search query first, then non-empty Shopify filters, then
        // the plain category or handle queries.
        productFilters = new ArrayList<>();
        if (filtersApplied) {
            if (filters != null) {
                // With no integration, or with instantsearchplus or searchtap, the filter query is
                // built the same way as for algolia.
                if (integrations == null || integrations.getType().equalsIgnoreCase("instantsearchplus") || integrations.getType().equalsIgnoreCase("searchtap")) {
                    connection = AnalyticsTracker.INSTANCE.buildFilterQuery(filters);
                } else {
                    // These labels are compared case-sensitively, while the check above uses
                    // equalsIgnoreCase. A type that matches no label leaves both connection and
                    // productFilters empty, so the request falls through to the category or handle
                    // queries.
                    switch ((integrations.getType())) {
                        case "shopify_filters":
                            productFilters = new ShopifyFilterBuilder().buildProductFilters(filters);
                            break;
                        case "algolia"://algolia filters
                            connection = AnalyticsTracker.INSTANCE.buildFilterQuery(filters);
                            break;
                        case "searchanise":
                            connection = SearchaniseService.INSTANCE.buildFilterQuery(filters);
                            break;
                        case "boost_commerce":
                            connection = BoostCommerceService.getInstance().buildFilterQuery(filters);
                            break;
                        case "searchspring":
                            connection = SearchSpringService.getInstance().buildFilterQuery(filters);
                            break;
                    }
                }
            }
        }
        // A non-empty connection means a search-integration filter query was built above. Only
        // searchspring and boost_commerce are routed to their own services inside this branch.
        if (!TextUtils.isEmpty(connection)) {
            try {
                // A null integration, algolia, instantsearchplus and searchtap all go through
                // SearchQueryService in the else branch, with the collection clause appended.
                if (integrations != null && !integrations.getType().equals("algolia") && !integrations.getType().equals("instantsearchplus") && !integrations.getType().equals("searchtap")) {
                    if (integrations.getType().equals("searchspring")) {
                        SearchSpringService.getInstance().fetchProducts(getApplicationContext(), integrations, category, pNo,
                                connection, sortText, showOutOfStock, getString(R.string.source_screen_plp)).a(AndroidSchedulers.mainThread()).b(Schedulers.io()).a(new Observer<ConfigModel>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(ConfigModel model) {
                                handleConfig(model);
                            }

                            // object1 holds the product list, and object2 holds a JSONObject with
                            // the status, end flag and TAG.
                            public void handleConfig(ConfigModel model) {
                                if (model.object1 != null) {
                                    try {
                                        ArrayList<ProductModel> collection = (ArrayList<ProductModel>) model.object1;
                                        String handle = "1";
                                        JSONObject jsonObject = new JSONObject();
                                        if (model.object2 != null) {
                                            jsonObject = (JSONObject) model.object2;
                                            // getBoolean throws JSONException when REQUEST_STATUS
                                            // is missing or not a boolean. The catch below then
                                            // shows the no-products message. A false status skips
                                            // the list updates, but any non-empty collection is
                                            // still shown below.
                                            if (jsonObject != null && jsonObject.length() > 0 && jsonObject.getBoolean("REQUEST_STATUS")) {
                                                if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                    refreshProducts(collection);
                                                } else if (filterSheet.H())
                                                    addProducts(collection);
                                                if (loadMoreEnabled)
                                                    showProductList(collection);
                                                if (jsonObject.has("products_end"))
                                                    hasReachedEnd = jsonObject.getBoolean("products_end");
                                                // handle stays "1" unless the response carries a
                                                // TAG.
                                                if (jsonObject.has("TAG"))
                                                    handle = jsonObject.getString("TAG");
                                            }
                                        }
                                        // A null or empty collection changes nothing on screen. No
                                        // no-products message is shown in that case.
                                        if (collection != null && collection.size() > 0) {
                                            showProducts(true, "", collection, hasReachedEnd, handle);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        try {
                                            showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                        }
                                    }
                                } else {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                    } else if (integrations.getType().equals("boost_commerce")) {
                        BoostCommerceService.getInstance().fetchProducts(getApplicationContext(), integrations, category, pNo, connection, sortText, showOutOfStock, getString(R.string.source_screen_plp)).a(AndroidSchedulers.mainThread()).b(Schedulers.io()).a(new Observer<ConfigModel>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.a(d);
                            }

                            @Override
                            public void onNext(ConfigModel model) {
                                handleConfig(model);
                            }

                            // object1 holds the product list, and object2 holds a JSONObject with
                            // the status, end flag and TAG.
                            public void handleConfig(ConfigModel model) {
                                if (model.object1 != null) {
                                    try {
                                        ArrayList<ProductModel> collection = (ArrayList<ProductModel>) model.object1;
                                        String handle = "1";
                                        JSONObject jsonObject = new JSONObject();
                                        if (model.object2 != null) {
                                            jsonObject = (JSONObject) model.object2;
                                            // getBoolean throws JSONException when REQUEST_STATUS
                                            // is missing or not a boolean, which leads to the
                                            // no-products message. A false status skips the list
                                            // updates.
                                            if (jsonObject != null && jsonObject.length() > 0 && jsonObject.getBoolean("REQUEST_STATUS")) {
                                                if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                    refreshProducts(collection);
                                                } else if (filterSheet.H())
                                                    addProducts(collection);
                                                if (loadMoreEnabled)
                                                    showProductList(collection);
                                                if (jsonObject.has("products_end"))
                                                    hasReachedEnd = jsonObject.getBoolean("products_end");
                                                if (jsonObject.has("TAG"))
                                                    handle = jsonObject.getString("TAG");
                                            }
                                        }
                                        // A null or empty collection changes nothing on screen.
                                        if (collection != null && collection.size() > 0) {
                                            showProducts(true, "", collection, hasReachedEnd, handle);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        try {
                                            showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                        }
                                    }
                                } else {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                    }
                } else {
                    String collectionKey = preferences.getString(getString(R.string.filters_collection_key), "");
                    if (integrations != null) {
                        if (!integrations.getType().equals("searchtap"))
                            connection = connection + " AND (" + collectionKey + " ==" + category.getCategory_id() + ")";
                    } else {
                        connection = connection + " AND (" + collectionKey + " ==" + category.getCategory_id() + ")";
                    }
                    // Parsing the string builds a new JSONObject for the service. A JSONException
                    // here is caught by the outer catch, and no request is sent.
                    String config = this.appConfig.getConfigJson(this).toString();
                    JSONObject configJson = new JSONObject(config);
                    SearchQueryService bobj = new SearchQueryService(getApplicationContext(), configJson, getString(R.string.source_screen_plp), pNo, sortText, connection, category, integrations);
                    bobj.search().a(AndroidSchedulers.mainThread()).b(Schedulers.io()).a(new Observer<Bundle>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.a(d);
                        }

                        @Override
                        public void onNext(Bundle returnedBundle) {
                            handleBundle(returnedBundle);
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }

                        public void handleBundle(Bundle returnedBundle) {
                            try {
                                if (returnedBundle.getBoolean("REQUEST_STATUS")) {
                                    // When metafield identifiers are set, the list is refreshed
                                    // first, then shown even if it is empty. TAG may be absent
                                    // from the bundle.
                                    ArrayList<ProductModel> collection = returnedBundle.getParcelableArrayList(getResources().getString(R.string.product_list));
                                    if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                        refreshProducts(collection);
                                    }
                                    showProducts(true, "", collection, returnedBundle.getBoolean("products_end"), returnedBundle.getString("TAG"));
                                } else {
                                    showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (productFilters != null && productFilters.size() > 0) {
            // Shopify filters exist only for shopify_filters. This check repeats that, so nothing
            // is requested otherwise.
            if (integrations != null && integrations.getType().equalsIgnoreCase("shopify_filters")) {

                ConfigModel configModel = new ConfigModel();
                // The metafield identifiers travel to the service in object1.
                configModel.object1 = metafieldIdentifiers;

                /** Fetch filter products **/
                CollectionProductsService dataService = new CollectionProductsService(StoreConfig.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp), cacheEnabled);
                // Filtered collection query. It takes the same id, page, sort and tags as the
                // unfiltered query, plus the Shopify product filters.
                dataService.fetchFilteredProducts(productFilters, cat, configModel, pNo, sortText, category.getTagsForCategory(), new ResponseCallbacks.ProductListCallback() {
                    @Override
                    public void onResponse(Object object1, Object object2, Object object3, Object configModel) {
                        handleResponse((ArrayList<ProductModel>) object1, (String) object2, (Boolean) object3, (ConfigModel) configModel);
                    }

                    public void handleResponse(ArrayList<ProductModel> collection, String lastProduct, Boolean productsEnding, ConfigModel configModel) {
                        try {
                            boolean shouldShow = true;
                            // The callback reports the opposite of what showProducts expects, so
                            // the flag is inverted. A null productsEnding throws on unboxing, and
                            // the catch below only prints the error.
                            boolean end = !productsEnding;
                            String mTitle = "";
                            // The title is taken from the response only when the current title is
                            // non-null but blank. Otherwise mTitle stays "", and that empty string
                            // is what showProducts receives.
                            if (title != null && TextUtils.isEmpty(title.trim()) && configModel.object2 != null) {//load title key from additional keys
                                title = String.valueOf(configModel.object2);
                                mTitle = title;
                            }
                            // A response whose returned category id differs from the current
                            // category_id is dropped without being shown. This keeps a late reply
                            // for an earlier category off the screen. When object1 is null the
                            // response is always shown.
                            if (configModel.object1 != null && !String.valueOf(configModel.object1).equals(category_id))
                                shouldShow = false;
                            // The handle from the response is stored only when the category has
                            // none yet, so an existing handle is never overwritten.
                            if (configModel != null && configModel.object4 != null && TextUtils.isEmpty(ProductActivity.this.category.getHandle())) {
                                String categoryHandle = String.valueOf(configModel.object4);
                                ProductActivity.this.category.setHandle(categoryHandle);
                            }
                            // Replaced on every response. It becomes null when the response has no
                            // metafields, so values from an earlier page do not carry over.
                            if (configModel.object3 != null) {
                                metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                            } else {
                                metaFields = null;
                            }
                            if (shouldShow) {
                                showProducts(true, mTitle, collection, end, lastProduct);
                            }
                        } catch (Exception e) {
                            try {
                                e.printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();

                            }
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        try {
                            showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            // Here the fallback integration decides the path. With none, typeStr is "" and the
            // default storefront query is used.
            typeStr = fallbackIntegration != null ? fallbackIntegration.getType() : "";
            ConfigModel configModel = new ConfigModel();
            configModel.object1 = metafieldIdentifiers;
            // Handle-only categories have no id but a handle. They are resolved by handle, and
            // every other category goes to the id-based path below.
            if (category != null && TextUtils.isEmpty(category.getCategory_id()) && !TextUtils.isEmpty(category.getHandle())) {
                switch(typeStr){
                    case "algolia":
                        if (TextUtils.isEmpty(category.getCategory_id())) {
                            CategoryInfoService dataService = new CategoryInfoService(StoreConfig.getInstance(), SDKUtility.graphClient(), getApplicationContext());
                            // For algolia, the category info is fetched by handle first, and the
                            // handle and metafields are stored before loadCategoryProducts runs.
                            // Failures here leave the screen unchanged.
                            dataService.fetchByHandle( category.getHandle(), configModel,new ResponseCallbacks.ConfigCallback() {
                                @Override
                                public void onResponse(Object variantsBundle) {
                                    handleConfig((ConfigModel) variantsBundle);
                                }

                                public void handleConfig(ConfigModel productConfigObtained) {
                                    try {
                                        if (productConfigObtained.object4 != null) {
                                            String categoryHandle = String.valueOf(productConfigObtained.object4);
                                            category.setHandle(categoryHandle);
                                        }
                                        if (productConfigObtained.object3 != null) {
                                            metaFields = (ArrayList<MetaFieldModel>) productConfigObtained.object3;
                                        } else {
                                            metaFields = null;
                                        }

                                        loadCategoryProducts(category, pNo);
                                    } catch (Exception e) {
                                    }
                                }

                                @Override
                                public void onError(Throwable error) {
                                }
                            });
                        } else {
                            loadCategoryProducts(category, pNo);
                        }
                        break;
                    default:
                        HandleProductsService dataService1 = new HandleProductsService(StoreConfig.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp), cacheEnabled);
                        // Products are fetched by handle. The response also supplies the category
                        // id in object1 and the title in object2.
                        dataService1.fetchProductsByHandle(category.getHandle(), configModel, pNo, new ResponseCallbacks.ProductListCallback() {
                            @Override
                            public void onResponse(Object object1, Object object2, Object object3, Object configModel) {
                                handleResponse((ArrayList<ProductModel>) object1, (String) object2, (Boolean) object3, (ConfigModel) configModel);
                            }

                            public void handleResponse(ArrayList<ProductModel> collection, String lastProductId, Boolean productsEnding, ConfigModel configModel) {
                                try {
                                    // The callback's flag is inverted for showProducts. A null
                                    // value throws on unboxing and is only printed.
                                    boolean end = !productsEnding;
                                    // Storing the resolved id gives the category an id for later
                                    // calls. A category with an id no longer takes the handle-only
                                    // branch.
                                    if (configModel.object1 != null) {
                                        category_id = String.valueOf(configModel.object1);
                                        category.setCategory_id(category_id);
                                    }
                                    if (configModel.object3 != null) {
                                        metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                                    } else {
                                        metaFields = null;
                                    }
                                    showProducts(true, String.valueOf(configModel.object2), collection, end, lastProductId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable error) {
                                try {
                                    showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                }

            } else {
                // Reached when the category has an id, or has neither an id nor a handle.
                switch(typeStr){
                    case "algolia":
                        // For algolia, a category without a handle first resolves it by id. A
                        // category that already has a handle loads straight away.
                        if (TextUtils.isEmpty(category.getHandle())) {
                            CategoryInfoService dataService = new CategoryInfoService(StoreConfig.getInstance(), SDKUtility.graphClient(), getApplicationContext());
                            dataService.fetchById( cat, configModel, new ResponseCallbacks.ConfigCallback() {
                                @Override
                                public void onResponse(Object variantsBundle) {
                                    handleConfig((ConfigModel) variantsBundle);
                                }

                                public void handleConfig(ConfigModel productConfigObtained) {
                                    try {
                                        if (productConfigObtained.object4 != null) {
                                            String categoryHandle = String.valueOf(productConfigObtained.object4);
                                            category.setHandle(categoryHandle);
                                        }
                                        if (productConfigObtained.object3 != null) {
                                            metaFields = (ArrayList<MetaFieldModel>) productConfigObtained.object3;

                                        } else {
                                            metaFields = null;
                                        }
                                        loadCategoryProducts(category, pNo);
                                    } catch (Exception e) {
                                    }
                                }


                                @Override
                                public void onError(Throwable error) {
                                }
                            });
                        } else {
                            loadCategoryProducts(category, pNo);
                        }
                        break;
                    default:
                        CollectionProductsService dataService1 = new CollectionProductsService(StoreConfig.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp), cacheEnabled);
                        // Storefront collection query by id, using the same sort and category tags
                        // as the filtered query.
                        dataService1.fetchProducts(cat, configModel, pNo, sortText, category.getTagsForCategory(), new ResponseCallbacks.ProductListCallback() {
                            @Override
                            public void onResponse(Object object1, Object object2, Object object3, Object configModel) {
                                handleResponse((ArrayList<ProductModel>) object1, (String) object2, (Boolean) object3, (ConfigModel) configModel);
                            }

                            public void handleResponse(ArrayList<ProductModel> collection, String lastProduct, Boolean productsEnding, ConfigModel configModel) {
                                try {
                                    boolean shouldShow = true;
                                    // The callback's flag is inverted before it is passed to
                                    // showProducts. A null value throws on unboxing and is only
                                    // printed.
                                    boolean end = !productsEnding;
                                    String mTitle = "";
                                    // The title is filled from the response only when it is
                                    // non-null but blank. Otherwise showProducts receives "".
                                    if (title != null && TextUtils.isEmpty(title.trim()) && configModel.object2 != null) {//load title key from additional keys
                                        title = String.valueOf(configModel.object2);
                                        mTitle = title;
                                    }
                                    // A response whose returned category id differs from the
                                    // current category_id is dropped without being shown. When
                                    // object1 is null the response is always shown.
                                    if (configModel.object1 != null && !String.valueOf(configModel.object1).equals(category_id))
                                        shouldShow = false;
                                    if (configModel != null && configModel.object4 != null && TextUtils.isEmpty(ProductActivity.this.category.getHandle())) {
                                        String categoryHandle = String.valueOf(configModel.object4);
                                        ProductActivity.this.category.setHandle(categoryHandle);
                                    }
                                    if (configModel.object3 != null) {
                                        metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                                    } else {
                                        metaFields = null;
                                    }
                                    if (shouldShow) {
                                        showProducts(true, mTitle, collection, end, lastProduct);
                                    }
                                } catch (Exception e) {
                                    try {
                                        e.printStackTrace();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable error) {
                                try {
                                    showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                }

            }
        }
    }

}
