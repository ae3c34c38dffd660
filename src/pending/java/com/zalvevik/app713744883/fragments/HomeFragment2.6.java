package com.zalvevik.app713744883.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.i.a.LocalBroadcastManager;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.f.b.Callback;
import com.f.b.Picasso;
import com.kcode.autoscrollviewpager.view.AutoScrollViewPager;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.checkout.limespot.LimespotInitializer;
import ecommerce.plobalapps.shopify.common.CartService;

import io.a.Observer;
import io.a.a.b.AndroidSchedulers;
import io.a.b.Disposable;
import io.a.i.Schedulers;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import privaza.android.baselib.ImageTransformation;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.listeners.TaskCallback;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.BaseConstants;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.Logger;

/**
 * Home screen fragment. Section data is requested with codes 55, 56 and 59 through sendRequest,
 * and replies come back on MessageHandler through messenger.
 */
public class HomeFragment2 extends BaseFragment implements LocationListener {

    public ArrayList<LayoutModel> layoutModels;
    public boolean isRefreshing = false;
    public boolean isEmpty = false;
    boolean isLoading = false;
    int bottomMargin = 0;
    private RelativeLayout headerLayout;
    private String logPrefix = "HomPgNew-";
    /**
     * Keyed by String.valueOf(layout position). The response handlers use the same key to find the
     * section views to update.
     */
    private LinkedHashMap<String, HomeAdapter.ImageLoadListener> bannerSections;
    private Button actionButton;
    private boolean hasLoaded;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    /**
     * Grows only when the emptied section's position equals the current count, so it counts the
     * hidden run from position 0. Example: section 1 empties first, so the count stays 0; section
     * 0 then empties, so it becomes 1.
     */
    private int hiddenCount = 0;
    /**
     * Limespot layouts wait here while the session is being initialised. They are replayed and
     * cleared in onNext.
     */
    private List<LayoutModel> pendingLayouts = new ArrayList<>();
    private AppInfoHelper productLoader;
    private CartService cartService;
    private com.kcode.autoscrollviewpager.view.b_2.a_2 bannerListener = new com.kcode.autoscrollviewpager.view.b_2.a_2() {
        @Override
        public void a(int position, BannerModel item) {

            handleBannerClick(getString(R.string.tag_type_banner), item, position);
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so
     * replies run on that thread.
     */
    @SuppressLint("HandlerLeak")
    private final Messenger messenger = new Messenger(new MessageHandler());

    private void bindTabBanner(HomeAdapter.CollectionHolder holder, LayoutModel layout) {

        try {
            ArrayList<LayoutModel> layoutModels = layout.getLayoutModels();
            holder.collectionsLayout.removeAllViews();

            View convertView = getLayoutInflater().inflate(R.layout.viewtype_tab_banner, null);
            TextView title = convertView.findViewById(R.id.tab_banner_title_textView);

            TextView itemTitle = convertView.findViewById(R.id.tab_banner_selected_banner_title_textView);
            LinearLayout carouselTitle = convertView.findViewById(R.id.tab_banner_item_title_linearLayout);
            AutoScrollViewPager viewPager = convertView.findViewById(R.id.tab_banner_item_viewPager);
            // Sets the pager height to the screen width, which makes the banner area square.
            viewPager.getLayoutParams().height = AppUtils.getScreenWidth();

            ImageView start = convertView.findViewById(R.id.tab_banner_item_start_imageView);
            ImageView end = convertView.findViewById(R.id.tab_banner_item_end_imageView);
            start.bringToFront();
            end.bringToFront();
            title.setText(layout.getName());
            // Each tab title is capped at an equal share of the screen minus a margin. Example:
            // 1080 px, 3 tabs and a 36 px margin give 324 px.
            int width = (int) ((AppUtils.getScreenWidth() / layoutModels.size()) - getResources().getDimension(R.dimen.top_margin_12));
            for (int i = 0; i < layoutModels.size(); i++) {


                final LayoutModel layoutModel = layoutModels.get(i);
                View viewItem = getLayoutInflater().inflate(R.layout.text_title, null);
                RelativeLayout textTitle_RelativeLayout = viewItem.findViewById(R.id.text_title_RelativeLayout);
                TextView textView = viewItem.findViewById(R.id.text_title_textView);
                textView.setMaxWidth(width);
                TextView viewById = viewItem.findViewById(R.id.text_title_selector_textView);
                textView.setText(layoutModel.getName());
                // The tab index is stored in the tag and copied to the pager's tag on selection.
                // The old selector and onPageSelected both read it back.
                viewItem.setTag(i);
                viewItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        com.kcode.autoscrollviewpager.view.b_2 bannerAdapter = new com.kcode.autoscrollviewpager.view.b_2(context, layoutModel, HomeFragment2.this.bannerListener) {
                            @Override
                            public void a(ImageView imageView, int position, BannerModel adapterItem) {


                            }
                        };
                        try {

                            // Hides the previously selected tab's marker. Errors here are ignored
                            // so the switch still happens.
                            if (viewPager.getTag() != null) {
                                int index = (int) viewPager.getTag();
                                if (index < carouselTitle.getChildCount()) {
                                    View viewAtPosition = carouselTitle.getChildAt(index);
                                    TextView selectedTextView = viewAtPosition.findViewById(R.id.text_title_selector_textView);
                                    selectedTextView.setVisibility(View.INVISIBLE);
                                }
                            }
                        } catch (Exception e) {

                        }

                        // Every tab click builds a fresh adapter and restarts at page 0.
                        viewPager.a(bannerAdapter, 0);
                        viewById.setVisibility(View.VISIBLE);
                        bannerAdapter.a();
                        viewPager.setTag(viewItem.getTag());
                        // Assumes every tab has at least one banner. This line is not inside a
                        // try.
                        itemTitle.setText(layoutModel.getList().get(0).getBanner_name());

                    }
                });

                // The first tab is preselected. The pager starts at page 0, so the back arrow
                // begins dimmed and disabled.
                if (i == 0) {

                    com.kcode.autoscrollviewpager.view.b_2 bannerAdapter = new com.kcode.autoscrollviewpager.view.b_2(context, layoutModel, HomeFragment2.this.bannerListener) {
                        @Override
                        public void a(ImageView imageView, int position, BannerModel adapterItem) {

                        }
                    };
                    viewPager.a(bannerAdapter, 0);
                    viewById.setVisibility(View.VISIBLE);
                    bannerAdapter.a();
                    viewPager.setTag(viewItem.getTag());
                    start.setAlpha(0.3f);
                    start.setEnabled(false);
                    itemTitle.setText(layoutModel.getList().get(0).getBanner_name());
                }
                carouselTitle.addView(viewItem);
            }

            viewPager.getViewPager().addOnPageChangeListener(new com.viewpagerindicator.a_2() {
                @Override
                public void onPageScrollStateChanged(int in) {

                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageSelected(int position) {

                    try {

                        if (viewPager.getTag() != null) {
                            int index = (int) viewPager.getTag();
                            if (index < layoutModels.size()) {
                                LayoutModel model = layoutModels.get(index);
                                if (position == 0) {
                                    start.setAlpha(0.3f);
                                    start.setEnabled(false);
                                } else {
                                    start.setAlpha(1f);
                                    start.setEnabled(true);
                                }
                                // Maps the pager position back into the banner list. Example:
                                // limit 4 and position 9 give index 1. A limit of 0 throws, and
                                // the catch swallows it.
                                int tempPosition = (position % model.getLimit());


                                itemTitle.setText(model.getList().get(tempPosition).getBanner_name());
                            }
                        }
                    } catch (Exception ignored) {

                    }

                }
            });

            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Moves back one page with animation. Reaching page 0 dims this arrow through
                    // onPageSelected.
                    viewPager.getViewPager().setCurrentItem(viewPager.getViewPager().getCurrentItem() - 1, true);
                }
            });

            end.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Moves forward one page with animation.
                    viewPager.getViewPager().setCurrentItem(viewPager.getViewPager().getCurrentItem() + 1, true);
                }
            });

            holder.collectionsLayout.addView(convertView);
        } catch (Exception ex) {

            // Any setup failure is reported, and the section is left without the tab banner.
            new ErrorReportTask(context, ex, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_LEVEL, getClass().getSimpleName()).execute(new String[0]);
        }
    }

    private void setBannerClickListener(ImageView imageView, BannerModel model, int position) {

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                handleBannerClick(getString(R.string.tag_type_staggered), model, position);
            }
        });
    }

    private void requestProducts(LayoutModel layoutModel) {

        // Sends when caching is off for this layout or no API request has been sent for it yet.
        boolean shouldSendRequest = false;
        if (layoutModel.isCache_disabled()) {

            shouldSendRequest = true;
        } else if (!layoutModel.isIs_api_request_sent()) {

            shouldSendRequest = true;
        }

        if (shouldSendRequest) {

            Bundle bundle = new Bundle();
            bundle.putParcelable("layout_model", layoutModel);
            // Both flags are set before sending, so a second call before the reply does not resend
            // unless caching is disabled.
            layoutModel.setIs_request_sent(true);
            layoutModel.setIs_api_request_sent(true);

            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                bundle.putString("metafields", buildMetafieldsJson(metafieldIdentifiers).toString());
            }

            sendRequest(56, bundle);

            Logger.log(logPrefix, "sendProductsIdsRequest : " + layoutModel.getId());
        }
    }

    private void requestCollectionProducts(LayoutModel layoutModel) {

        boolean shouldSendRequest = false;
        if (layoutModel.isCache_disabled()) {
            shouldSendRequest = true;
        } else if (!layoutModel.isIs_api_request_sent()) {
            shouldSendRequest = true;
        }

        if (shouldSendRequest) {
            Bundle bundle = new Bundle();
            bundle.putString("TAG", "0");
            bundle.putParcelable("layout_model", layoutModel);

            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                bundle.putString("metafields", buildMetafieldsJson(metafieldIdentifiers).toString());
            }

            layoutModel.setIs_request_sent(true);
            layoutModel.setIs_api_request_sent(true);
            sendRequest(55, bundle);

            Logger.log(logPrefix, "sendCollectionProductsRequest : " + layoutModel.getId());
        }
    }

    private void queueLimespotRequest(LayoutModel layoutModel) {

        if (BaseConstants.Limespot.LIMESPOTENABLE) {

            boolean add = true;
            long currentTime = System.currentTimeMillis();
            // Stored expiry in milliseconds. The default 0 is always in the past, so the first
            // call queues and initialises.
            long old = preferences.getLong("LIMESPOTEXPIRE_DATE", 0L);

            // Request right away while the Limespot session is valid, otherwise queue until it is initialised
            if (!TextUtils.isEmpty(BaseConstants.Limespot.LIMESPOTUSERKEY) && currentTime < old) {

                add = false;
                requestLimespotProducts(layoutModel);
            }

            if (add) {
                pendingLayouts.add(layoutModel);

                // A static flag, so one initialisation at a time across all instances. It is
                // cleared only in onError, or in onNext while the fragment is attached.
                if (!BaseConstants.Limespot.LIMESPOTREQSENT) {

                    BaseConstants.Limespot.LIMESPOTREQSENT = true;
                    // Results are observed on the main thread, so pendingLayouts is only touched
                    // there.
                    new LimespotInitializer(context.getApplicationContext()).initialize().a(AndroidSchedulers.mainThread()).b(Schedulers.c()).a(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Bundle resultBundle) {

                            if (isAdded()) {

                                BaseConstants.Limespot.LIMESPOTREQSENT = false;

                                // Replays every layout queued during initialisation, then empties
                                // the queue so none is sent twice.
                                for (int i = 0; i < pendingLayouts.size(); i++) {
                                    LayoutModel layoutModel1 = pendingLayouts.get(i);
                                    requestLimespotProducts(layoutModel1);
                                }
                                pendingLayouts.clear();

                                // Tells local receivers that Limespot calls can now go ahead.
                                Intent intent = new Intent("limespot_apicall_broadcast");
                                LocalBroadcastManager.getInstance(context).a(intent);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            BaseConstants.Limespot.LIMESPOTREQSENT = false;
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
            }
        }
    }

    private void requestLimespotProducts(LayoutModel limeSpotLayout) {

        boolean shouldSendRequest = false;
        if (limeSpotLayout.isCache_disabled()) {

            shouldSendRequest = true;
        } else if (!limeSpotLayout.isIs_api_request_sent()) {

            shouldSendRequest = true;
        }

        if (shouldSendRequest) {

            Bundle bundle = new Bundle();
            bundle.putString("TAG", "LIMESPOT");


            if (!TextUtils.isEmpty(limeSpotLayout.getExtra_details())) {
                bundle.putString(getString(R.string.type), limeSpotLayout.getExtra_details());
            }
            bundle.putString("ID", limeSpotLayout.getId());

            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {

                bundle.putString("metafields", buildMetafieldsJson(metafieldIdentifiers).toString());
            }

            bundle.putParcelable("layout_model", limeSpotLayout);
            limeSpotLayout.setIs_request_sent(true);
            limeSpotLayout.setIs_api_request_sent(true);

            bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.source_screen_home));
            sendRequest(59, bundle);
        }
    }

    /**
     * Each identifier becomes its own one-key object. Example: namespace "custom" and key "size"
     * give [{"custom":"size"}]. Repeated namespaces stay apart because each goes into a separate
     * object.
     */
    private JSONArray buildMetafieldsJson(ArrayList<Storefront.HasMetafieldsIdentifier> metafieldsList) {

        JSONArray jsonProductsIds = new JSONArray();
        for (Storefront.HasMetafieldsIdentifier metafield : metafieldsList) {
            JSONObject metafieldObj = new JSONObject();
            try {
                metafieldObj.put(metafield.getNamespace(), metafield.getKey());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("pdpexception7", metafieldObj.toString());
            jsonProductsIds.put(metafieldObj);
        }
        return jsonProductsIds;
    }

    /**
     * Pairs options by index, so the product must have at least as many options as the variant.
     * Each line starts with a newline, for example "\nSize : M\nColor : Red". It returns "" when
     * either list is null or empty.
     */
    private String buildVariantOptionsText(ProductModel productModel, Variant variant) {

        ArrayList<ProductOptions> productOptions = productModel.getOptionList();
        ArrayList<ProductOptions> variantOptions = variant.getOptionList();

        String optionsText = "";
        if (variantOptions != null && productOptions != null) {

            if (variantOptions.size() > 0 && productOptions.size() > 0) {

                for (int i = 0; i < variantOptions.size(); i++) {

                    optionsText += "\n" + productOptions.get(i).getName() + " : " + variantOptions.get(i).getName();
                }
            }
        }

        return optionsText;
    }

    /**
     * Reads variant_options_display_type. "hide" always hides. "hide_single_variant" hides when
     * there are fewer than two variants. "hide_listed_options" hides only if every product option
     * name is in option_list. An unknown type, a missing key or any JSON error leaves options
     * shown.
     */
    private boolean shouldShowVariantOptions(ProductModel product) {

        boolean showVariant = true;

        if (BaseConstants.variantObj != null) {

            try {

                String variantOptionsDisplayType = BaseConstants.variantObj.getString("variant_options_display_type");

                switch (variantOptionsDisplayType) {

                    case "hide": {
                        showVariant = false;
                        break;
                    }

                    case "hide_single_variant": {

                        if (product.getVariantList() == null || product.getVariantList().size() < 2) {

                            showVariant = false;
                        }
                        break;
                    }

                    case "hide_listed_options": {

                        if (!BaseConstants.variantObj.isNull("option_list")) {

                            JSONArray jsonOptionArray = BaseConstants.variantObj.getJSONArray("option_list");
                            if (jsonOptionArray.length() > 0) {

                                // Starts true, so a product with no options counts as fully listed
                                // and is hidden. Example: option_list ["Title"] with options
                                // [Title] hides; with [Size, Color] it shows.
                                boolean isListedOptionNameFound = true;

                                ArrayList<ProductOptions> productOptionList = product.getOptionList();
                                if (productOptionList != null) {

                                    if (productOptionList.size() > 0) {

                                        for (int optionIndex = 0; optionIndex < productOptionList.size(); optionIndex++) {

                                            isListedOptionNameFound = false;

                                            for (int jsonIndex = 0; jsonIndex < jsonOptionArray.length(); jsonIndex++) {

                                                if (jsonOptionArray.getString(jsonIndex).equals(productOptionList.get(optionIndex).getName())) {

                                                    isListedOptionNameFound = true;
                                                    break;
                                                }
                                            }

                                            if (!isListedOptionNameFound) {

                                                break;
                                            }
                                        }
                                    }
                                }

                                showVariant = !isListedOptionNameFound;
                            }
                        }

                        break;
                    }
                }

            } catch (Exception ignored) {

            }
        }

        return showVariant;
    }

    /**
     * The first attempt is resized to a square with the side of home_page_item_height. On failure
     * a retry without the resize runs, and then the no-image icon is shown. A flag of "1" skips
     * the gray background. flag must not be null.
     */
    private void loadImage(final Picasso picasso, final ImageView imageView, final DotProgressBar progressBar, final ImageInfo imageInfo, String flag) {

        if (imageInfo != null) {

            int placeHolderWidth = (int) context.getResources().getDimension(R.dimen.home_page_item_height);
            int placeHolderHeight = placeHolderWidth;

            picasso.load(imageInfo.getSrc()).a(placeHolderWidth, placeHolderHeight).transform(new ImageTransformation(context.getApplicationContext(), placeHolderWidth, placeHolderHeight)).c().into(imageView, new Callback() {
                @Override
                public void onSuccess() {

                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    // The retry needs context and resources, so it runs only while the fragment is
                    // attached.
                    if (isAdded()) {
                        picasso.load(imageInfo.getSrc()).transform(new ImageTransformation(context.getApplicationContext(), placeHolderWidth, placeHolderHeight)).into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {

                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {

                                if (!flag.equals("1")) {
                                    imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                }
                                progressBar.setVisibility(View.GONE);
                                imageView.setImageResource(R.drawable.icon_product_no_image);
                            }
                        });
                    }
                }
            });
        } else {

            if (!flag.equals("1")) {
                imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
            }
            imageView.setImageResource(R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the cart service together with the view.
        if (cartService != null) {
            cartService.clearService();
        }
    }

    @Override
    public void onDestroy() {
        // Failures while unregistering are ignored so that super.onDestroy always runs.
        try {
            AppLogger.log(logPrefix + "onDestroy");
            LocalBroadcastManager.getInstance(context).unregisterReceiver(initUpdateReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(apiCallReceiver);

        } catch (Exception ignored) {

        }
        super.onDestroy();
    }

    private void handleProductsResponse(Message message) {

        try {

            Bundle data = message.getData();
            boolean didReceiveProductList = data.getBoolean("REQUEST_STATUS");
            // Only the three listed types update a section. Any other type only reaches
            // cacheLayoutsIfLoaded. A null type makes the switch throw, and the empty catch
            // swallows it.
            switch (data.getString(getString(R.string.type))) {

                case "NewArrival":
                case "YouMayLike":
                case "Popular": {
                    LayoutModel layoutModel = data.getParcelable("layout_model");
                    HomeAdapter.ImageLoadListener imageLoadListener = bannerSections.get(String.valueOf(layoutModel.getPosition()));
                    if (didReceiveProductList) {
                        AppLogger.log(logPrefix + "_handleProductResponse");
                        Logger.log(logPrefix, "Name : " + layoutModel.getName());
                        Logger.log(logPrefix, "Size : " + layoutModel.getProductModel().size());
                        imageLoadListener.productAdapter.bindProducts(layoutModel);

                        imageLoadListener.productAdapter.notifyDataSetChanged();
                        if (layoutModel.getProductModel() != null && layoutModel.getProductModel().size() > 0) {
                            imageLoadListener.progressBar.setVisibility(View.GONE);

                            // Metafields load after the products are bound, and the list is
                            // refreshed again when they arrive.
                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                productLoader.loadProductMetafields(context.getApplicationContext(), layoutModel.getProductModel(), null, true, false, metafieldIdentifiers, new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object object) {

                                        if (imageLoadListener.productAdapter != null) {
                                            imageLoadListener.productAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onTaskFailed(Object object) {
                                    }
                                });
                            }
                        } else {
                            // A section with no products is hidden rather than left with a
                            // spinner.
                            if (layoutModel.getPosition() == hiddenCount) {
                                hiddenCount++;
                            }
                            imageLoadListener.contentLayout.setVisibility(View.GONE);
                        }
                        // On success only is_request_sent is cleared, so a cached section is not
                        // fetched again. On failure both flags are cleared, so the next request
                        // call retries it.
                        layoutModel.setIs_request_sent(false);
                    } else {
                        layoutModel.setIs_request_sent(false);
                        layoutModel.setIs_api_request_sent(false);

                        if (layoutModel.getPosition() == hiddenCount) {
                            hiddenCount++;
                        }
                        imageLoadListener.contentLayout.setVisibility(View.GONE);
                    }
                    break;
                }
            }
            cacheLayoutsIfLoaded(true);
        } catch (Exception ex) {

        }
    }

    private void handleCollectionResponse(Message message) {

        Logger.log(logPrefix, "_handleProductResponse");

        // Replies that arrive after the fragment is detached are dropped.
        if (isAdded()) {

            try {

                Bundle data = message.getData();
                LayoutModel layoutModel = data.getParcelable("layout_model");
                HomeAdapter.ImageLoadListener imageLoadListener = bannerSections.get(String.valueOf(layoutModel.getPosition()));
                boolean didReceiveProductList = data.getBoolean("REQUEST_STATUS");
                Logger.log(logPrefix, "didReceiveProductList : " + didReceiveProductList);

                if (didReceiveProductList) {
                    AppLogger.log(logPrefix + "_handleProductResponse");
                    Logger.log(logPrefix, "Name : " + layoutModel.getName());
                    Logger.log(logPrefix, "Size : " + layoutModel.getProductModel().size());

                    imageLoadListener.productAdapter.bindProducts(layoutModel);

                    imageLoadListener.productAdapter.notifyDataSetChanged();

                    if (layoutModel.getProductModel() != null && layoutModel.getProductModel().size() > 0) {

                        imageLoadListener.progressBar.setVisibility(View.GONE);
                    } else {
                        if (layoutModel.getPosition() == hiddenCount) {
                            hiddenCount++;
                        }
                        imageLoadListener.contentLayout.setVisibility(View.GONE);
                    }
                    // Same flag rules as the products reply: only a failed reply reopens the
                    // section for another API request.
                    layoutModel.setIs_request_sent(false);
                } else {
                    layoutModel.setIs_request_sent(false);
                    layoutModel.setIs_api_request_sent(false);
                    if (layoutModel.getPosition() == hiddenCount) {
                        hiddenCount++;
                    }
                    imageLoadListener.contentLayout.setVisibility(View.GONE);
                }
                cacheLayoutsIfLoaded(true);
            } catch (Exception ex) {
                new ErrorReportTask(context, ex, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_LEVEL, getClass().getSimpleName()).execute(new String[0]);
            }
        }
    }

    /**
     * Routes replies by message code: 10 to the wishlist handler, 55 to the collection handler and
     * 59 to the products handler. Any other code goes to the default Handler behaviour.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {

                case 10: {
                    handleWishlistResponse(message);
                    break;
                }

                case 55: {
                    handleCollectionResponse(message);
                    break;
                }

                case 59: {
                    handleProductsResponse(message);
                    break;
                }

                default: {
                    super.handleMessage(message);
                }
            }
        }
    }
}
