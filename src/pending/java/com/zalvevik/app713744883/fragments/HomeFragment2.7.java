package com.zalvevik.app713744883.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.activities.LoginActivity;
import com.zalvevik.app713744883.activities.LoginRegisterActivity;
import com.zalvevik.app713744883.activities.MainActivityContainer;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.FragmentCommunication;
import com.zalvevik.app713744883.checkout.JsBridgeBase;

import ecommerce.plobalapps.shopify.buy3.data.mapper.ProductMapper;
import ecommerce.plobalapps.shopify.common.CartService;
import ecommerce.plobalapps.shopify.common.SDKUtility;

import io.a.h_2;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.LocalCartUtils;
import privaza.android.baselib.utils.StoreConfig;

public class HomeFragment2 extends BaseFragment implements LocationListener {
    private static final int REQUEST_LOGIN = 201;
    private static final int REQUEST_REGISTER = 202;
    boolean isLoading = false;
    public boolean isRefreshing = false;
    public boolean isEmpty = false;
    private ProgressDialog progressDialog = null;
    int bottomMargin = 0;
    private AlertDialog alertDialog;
    private boolean hasLoaded;
    private RelativeLayout sectionLayout;
    private FragmentCommunication fragmentCommunication;
    private LinkedHashMap<String, HomeAdapter.ImageLoadListener> bannerSections;
    private LocalCart localCart;
    private CartService cartService;
    private final Messenger messenger = new Messenger(new MessageHandler());
    public ArrayList<LayoutModel> layoutModels;
    private AppInfoHelper appInfoHelper;
    private ArrayList<IntegrationsModel> integrations;
    private LocationManager locationManager;
    private com.f.b.t picasso;
    private Context context;
    private HomeAdapter homeAdapter;

    /*
     * Requests location services
     */
    private void requestLocation(String callback) {
        if (locationManager != null) {
            List<String> providers = locationManager.getProviders(true);
            Location bestLocation = null;
            for (String provider : providers) {
                int permissionLocation = ActivityCompat
                        .checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
                if (permissionLocation != PackageManager.PERMISSION_GRANTED) {
                    int permissionLocationCoarse = ActivityCompat
                            .checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
                    if (permissionLocation != PackageManager.PERMISSION_GRANTED &&
                            permissionLocationCoarse != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null) {
                    bestLocation = l;
                    break;
                }
            }
            if (bestLocation != null) {
                try {
                    Geocoder gcd = new Geocoder(activity, Locale.getDefault());
                    List<Address> addresses = gcd.getFromLocation(bestLocation.getLatitude(), bestLocation.getLongitude(), 1);
                    if (addresses != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("address_line_1", addresses.get(0).getAddressLine(0));
                        jsonObject.put("sub_area", addresses.get(0).getSubAdminArea());
                        jsonObject.put("country_code", addresses.get(0).getCountryCode());
                        jsonObject.put("postal_code", addresses.get(0).getPostalCode());
                        jsonObject.put("country_name", addresses.get(0).getCountryName());
                        jsonObject.put("latitude", addresses.get(0).getLatitude());
                        jsonObject.put("longitude", addresses.get(0).getLongitude());
                        if (!TextUtils.isEmpty(callback)) {
                            appInfoHelper.saveLocation(callback, jsonObject, integrations);
                        }
                    }
                } catch (Exception e) {
                }
            } else {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 0, this);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, this);
            }
        }
    }

    final void updateCartItem(ShoppingCartItem cartItem,
                              int operation, final Integer adapterPos,
                              boolean sendAnalytics, Bundle bundle, int quantity) {
        LocalCartUtils.INSTANCE.prepareCartItem(localCart, cartItem, sendAnalytics, preferences.getString("excluded_attributes", null));
        String status = cartService.performDBOperation(cartItem, operation, quantity);
        showCartResult(cartItem, operation, adapterPos, status, bundle);
    }

    private void showCartResult(ShoppingCartItem shoppingCartItem, int operation, final int subCategoryPos, String status, Bundle bundle) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            int adapterPos = -1;
            if (bundle != null) {
                adapterPos = bundle.getInt("adapter_position");
            }
            HomeAdapter.ImageLoadListener loadListener;
            switch (operation) {
                case R.string.add:
                    if (!status.equalsIgnoreCase(getString(R.string.added_to_your_bag))) {
                        LocalCartUtils.INSTANCE.resetCartItem(localCart, shoppingCartItem, "");
                        showMessage(status);
                    } else {
                        fragmentCommunication.dismissLoader();
                        showMessage(getString(R.string.added_to_your_bag));
                        clearCacheWithProgress();
                        cartService.sendAnalytics(shoppingCartItem, bundle, operation);
                        loadListener = bannerSections.get(String.valueOf(adapterPos));
                        if (loadListener == null && bannerSections != null && bannerSections.size() > 0) {
                            ArrayList<String> keys = new ArrayList<>(bannerSections.keySet());
                            loadListener = bannerSections.get(keys.get(0));
                        }
                        if (loadListener != null) {
                            loadListener.productAdapter.notifyItemChanged(subCategoryPos);
                        }
                    }
                    break;
                case R.string.delete:
                    shoppingCartItem.setQuantity(0);
                    fragmentCommunication.dismissLoader();
                    loadListener = bannerSections.get(String.valueOf(adapterPos));
                    loadListener.productAdapter.notifyItemChanged(subCategoryPos);
                    clearCacheWithProgress();
                    cartService.sendAnalytics(shoppingCartItem, bundle, operation);
                    break;
                case R.string.tag_update:
                    loadListener = bannerSections.get(String.valueOf(adapterPos));
                    if (!status.equalsIgnoreCase(getString(R.string.product_update_to_cart))) {
                        LocalCartUtils.INSTANCE.resetCartItem(localCart, shoppingCartItem, "");
                        showMessage(status);
                    } else {
                        fragmentCommunication.dismissLoader();
                        showMessage(getString(R.string.product_update_to_cart));
                        clearCacheWithProgress();
                        cartService.sendAnalytics(shoppingCartItem, bundle, operation);
                        loadListener = bannerSections.get(String.valueOf(adapterPos));
                        if (loadListener == null && bannerSections != null && bannerSections.size() > 0) {
                            ArrayList<String> keys = new ArrayList<>(bannerSections.keySet());
                            loadListener = bannerSections.get(keys.get(0));
                        }
                        if (loadListener != null) {
                            loadListener.productAdapter.notifyItemChanged(subCategoryPos);
                        }
                    }
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + operation);
            }
        } catch (Exception e) {
            dismissDialogs();
            e.printStackTrace();
        }
    }

    /*
    add banner section
     */
    private class BannerSection extends RecyclerView.Adapter {
        private ArrayList<BannerModel> banners;
        int imageWidth, imageHeight;
        private String cardStyle;

        public BannerSection(ArrayList<BannerModel> banners, String cardStyle, int imageWidth, int imageHeight) {
            this.banners = banners;
            this.cardStyle = cardStyle;
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateCardHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCardHolder((CardBannerHolder) holder, position);
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return banners.size();
        }

        public CardBannerHolder inflateCardHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_card_banner_image, null);
            return new CardBannerHolder(view);
        }

        public class CardBannerHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            private CardView cardView;
            private DotProgressBar progressBar;

            public CardBannerHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imgView_selected_category);
                progressBar = itemView.findViewById(R.id.products_progressbar);
                cardView = itemView.findViewById(R.id.cardView_product);
                if (!TextUtils.isEmpty(cardStyle) && cardStyle.equalsIgnoreCase("rounded")) {
                    float radius = getResources().getDimensionPixelSize(R.dimen.top_margin_10);
                    cardView.setRadius(radius);
                    GradientDrawable gd = new GradientDrawable();
                    gd.setCornerRadius(radius);
                    imageView.setBackground(gd);
                }
                progressBar.getLayoutParams().width = imageHeight;
                imageView.getLayoutParams().width = imageHeight;
                imageView.getLayoutParams().height = imageWidth;
            }
        }

        public void bindCardHolder(final CardBannerHolder holder, final int tempPosition) {
            final BannerModel model = banners.get(tempPosition);
            if (!TextUtils.isEmpty(model.getBanner_url())) {
                picasso.a(model.getBanner_url())
                        .a(imageHeight, imageWidth)
                        .a(holder.imageView, new com.f.b.e_2() {
                            @Override
                            public void onSuccess() {
                                holder.progressBar.setVisibility(View.GONE);
                                holder.imageView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {
                                if (isAdded()) {
                                    holder.progressBar.setVisibility(View.GONE);
                                    holder.imageView.setVisibility(View.VISIBLE);
                                    holder.imageView.setImageResource(R.drawable.icon_product_no_image);
                                }
                            }
                        });
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBannerClick(getString(R.string.tag_type_card_banner), model, tempPosition);
                }
            });
        }
    }

    /*
    Adapter for banner pagtor
     */
    private class BannerPagerAdapter extends RecyclerView.Adapter {
        private ArrayList<BannerModel> banners;
        private LayoutModel layout;

        public BannerPagerAdapter(LayoutModel layout) {
            this.banners = layout.getList();
            this.layout = layout;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateBannerHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindBannerHolder((BannerPageHolder) holder, position);
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return banners.size();
        }

        public BannerPageHolder inflateBannerHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_pager_grid_item, null);
            return new BannerPageHolder(view);
        }

        public void bindBannerHolder(final BannerPageHolder holder, final int position) {
            final BannerModel model = banners.get(position);
            if (layout.isDisplay_title() && !TextUtils.isEmpty(model.getBanner_name())) {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(model.getBanner_name());
            } else {
                holder.titleView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(model.getBanner_url())) {
                picasso.a(model.getBanner_url()).a(holder.imageView, new com.f.b.e_2() {
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        if (isAdded()) {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.imageView.setVisibility(View.VISIBLE);
                            holder.imageView.setImageResource(R.drawable.icon_product_no_image);
                        }
                    }
                });
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBannerClick(getString(R.string.tag_grid_banner), model, position);
                }
            });
        }

        public class BannerPageHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private TextView titleView;
            private DotProgressBar progressBar;
            private RelativeLayout progressContainer;

            public BannerPageHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.pager_item_imageView);
                titleView = itemView.findViewById(R.id.pager_item_textView);
                progressBar = itemView.findViewById(R.id.pager_item_progressBar);
                progressContainer = itemView.findViewById(R.id.layout_item_progressBar);
                progressContainer.getLayoutParams().height = utility.getScreenWidth() / 2;
                progressContainer.getLayoutParams().width = utility.getScreenWidth() / 2;
                imageView.getLayoutParams().height = utility.getScreenWidth() / 2;
                imageView.getLayoutParams().width = utility.getScreenWidth() / 2;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    handleProductsResponse(msg);
                    break;
                case 55:
                    handleWishlistResponse(msg);
                    break;
                case 59:
                    handleCollectionResponse(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    public class HomeLayoutHolder extends JsBridgeBase {

        private Context context;

        public HomeLayoutHolder(Context context) {
            super(context);
            this.context = context;
        }

        @JavascriptInterface
        public void redirectTo(String json) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                String featureId = "";
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("app_feature_id")) {
                    featureId = jsonObject.getString("app_feature_id");
                }
                switch (featureId) {
                    case "loginscreen":
                        Intent loginIntent = new Intent(activity, LoginActivity.class);
                        loginIntent.putExtra("is_guest_login", false);
                        loginIntent.putExtra("isFromPlaceOrder", true);

                        loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                        startActivityForResult(loginIntent, REQUEST_LOGIN);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;
                    case "registerscreen":
                        // start the registration activity
                        Intent registrationActivity = new Intent(activity, LoginRegisterActivity.class);
                        registrationActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(registrationActivity, REQUEST_REGISTER);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;
                }
            } catch (Exception e) {
            }

        }

        @JavascriptInterface
        public void addToCart(String json) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                ProductMapper productMapper = new ProductMapper(SDKUtility.graphClient(),
                        activity.getApplicationContext());
                productMapper.getProducts(json).b().b(io.a.i.a_2.b())
                        .a(io.a.a.b.a_2.a())
                        .a(new h_2<ArrayList<ProductModel>>() {
                            @Override
                            public void onSubscribe(io.a.b.b_2 d) {
                            }

                            @Override
                            public void onNext(ArrayList<ProductModel> products) {
                                addProductsToCart(products);
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void openCart() throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject json = new JSONObject();
                json.put("feature_name", utility.getConfigValue(getString(R.string.config_shop_cart)));
                json.put("container_id", "2");
                Intent intent = new Intent(activity.getApplicationContext(), MainActivityContainer.class);
                intent.putExtra("feature_details", json.toString());
                startActivity(intent);
                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } catch (Exception e) {
            }
        }

        public void addProductsToCart(ArrayList<ProductModel> products) {
            try {
                for (int i = 0; i < products.size(); i++) {
                    try {
                        final ProductModel selectedProduct = products.get(i);

                        ShoppingCartItem cartItem = new ShoppingCartItem();
                        // set quantity stuff here
                        cartItem.setAvailQuantity(-1);
                        cartItem.setAvailableForSale(true);

                        if (cartItem.getSelling_plan_id() == null) {
                            cartItem.setSelling_plan_id("");
                        }
                        cartItem.setProduct(selectedProduct);
                        cartItem.setQuantity(1);
                        cartItem.setVariantIndex(0);
                        String variantId = ((Variant) selectedProduct.getVariantList().get(0)).getVariants_Id();
                        cartItem.setVariant_id(variantId);
                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", getString(R.string.add));
                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_cart));
                        bundle.putParcelable(getString(R.string.cart_item), cartItem);
                        updateCartItem(cartItem, R.string.add, 0, true, bundle, 1);
                    } catch (Exception e) {

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @JavascriptInterface
        public void openURLNew(String json) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String type = "";
                String webUrl = "";

                if (jsonObject.has("type")) {
                    type = jsonObject.getString("type");
                }

                if (jsonObject.has("url")) {
                    webUrl = jsonObject.getString("url");
                }
                if (!TextUtils.isEmpty(webUrl)) {
                    switch (type) {
                        case "in_app":
                            // throw them to webview
                            try {
                                JSONObject jsonObjectNew = new JSONObject();
                                String title = "";
                                String requestMethod = "";

                                if (!jsonObject.isNull("title")) {
                                    title = jsonObject.getString("title");
                                }
                                if (jsonObject.has("request_method")) {
                                    requestMethod = jsonObject.getString("request_method");
                                }
                                if (!TextUtils.isEmpty(title)) {
                                    jsonObjectNew.put("feature_name", title);
                                } else {
                                    jsonObjectNew.put("feature_name", "");
                                }
                                jsonObjectNew.put("container_id", "4");
                                jsonObjectNew.put("app_details", appInfoHelper.getAppDetails(activity));
                                JSONObject requestInfo;
                                if (TextUtils.isEmpty(requestMethod) || !requestMethod.equalsIgnoreCase("POST")) {
                                    requestInfo = new JSONObject();
                                } else {
                                    requestInfo = appInfoHelper.getRequestHeaders(activity.getApplicationContext(), (AddressModel) null);
                                    try {
                                        requestInfo.put("x-plobal-shop-url", StoreConfig.store.getMyshopify_domain());
                                        requestInfo.put("screen", "home_page");
                                        requestInfo.put("request_method", requestMethod);
                                    } catch (Exception e) {
                                    }
                                }
                                requestInfo.put("webview_url", webUrl);
                                requestInfo.put("url", webUrl);
                                jsonObjectNew.put("elements_json", requestInfo);
                                Intent intent = new Intent(activity, MainActivityContainer.class);
                                intent.putExtra("feature_details", jsonObjectNew.toString());
                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            break;
                        case "browser":
                            // open the url in a custom tab
                            Uri uri = Uri.parse(webUrl);
                            androidx.browser.a.c_2.a_2 builder = new androidx.browser.a.c_2.a_2();
                            builder.a(utility.getToolbarColor());
                            builder.a(true);
                            builder.a(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                            builder.a();
                            androidx.browser.a.c_2 customTabsIntent = builder.b();
                            customTabsIntent.a(activity, uri);
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void checkLocationPermission(String callback) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            requestLocationPermission(callback);
        }

        @JavascriptInterface
        public void webviewStoreData(String json) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            if (!TextUtils.isEmpty(json)) {
                try {
                    appInfoHelper.storeWebviewData(activity, json);
                } catch (Exception e) {
                }
            }
        }

        @JavascriptInterface
        public void getFeatureData(String json) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                appInfoHelper.loadFeatureData(activity, json, integrations, "home_page", null);
            } catch (Exception e) {
            }
        }
    }
}
