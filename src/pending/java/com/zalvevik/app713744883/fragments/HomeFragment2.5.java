package com.zalvevik.app713744883.fragments;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.checkout.AnalyticsTracker;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;

public class HomeFragment2 extends BaseFragment implements LocationListener {
    boolean isLoading = false;
    public boolean isRefreshing = false;
    public boolean isEmpty = false;
    int bottomMargin = 0;
    public ArrayList<LayoutModel> layoutModels;

    private boolean hasLoaded;
    private RelativeLayout relativeLayout;
    private AppInfoHelper productLoader;
    /**
     * The insertion order of this map is the order in which refreshAdapters notifies the sections.
     */
    private LinkedHashMap<String, HomeAdapter.ImageLoadListener> bannerSections;

    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Codes 10, 55 and 59 go to the wishlist, products and collection handlers. Any other
            // code falls through to Handler's default, which does nothing.
            switch (msg.what) {
                case 10:
                    handleWishlistResponse(msg);
                    break;

                case 55:
                    handleProductsResponse(msg);
                    break;

                case 59:
                    handleCollectionResponse(msg);
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Notifies every banner section's product adapter, in insertion order, before caching the
     * layouts. If the map is null or an entry fails, the error is reported and the caching step is
     * skipped.
     */
    public void refreshAdapters() {
        try {
            for (Map.Entry<String, HomeAdapter.ImageLoadListener> entry : bannerSections.entrySet()) {
                entry.getValue().productAdapter.notifyDataSetChanged();
            }
            cacheLayoutsIfLoaded(true);
        } catch (Exception ex) {
            new ErrorReportTask(activity, ex, ErrorConstants.CATEGORY,
                    ErrorConstants.SUBCATEGORY, getClass().getSimpleName()).execute();
        }
    }

    /**
     * A missing "product_position" key gives position 0. The text passed on is the value stored
     * under the add string's key.
     */
    public void addToCart4(Bundle b) {
        ShoppingCartItem shoppingCartItem = b.getParcelable(getString(R.string.cart_item));
        showCartResult(shoppingCartItem, R.string.add, b.getInt("product_position"), b.getString(getString(R.string.add)), b);
    }


    /**
     * Redraws the dots from scratch on each call, so it can be called again on every scroll. An
     * index outside 0 to size - 1 leaves every dot grey, and size 0 leaves the layout empty.
     */
    public void addIndicatorDots(LinearLayout indicatorLayout, int size, int currentIndex) {
        indicatorLayout.removeAllViews();
        for (int i = 0; i < size; i++) {
            // The dots are created with the application context, not the activity.
            ImageView bulletImage = new ImageView(activity.getApplicationContext());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) activity.getResources().getDimension(R.dimen.banner_circular_indicator), (int) activity.getResources().getDimension(R.dimen.banner_circular_indicator));

            // The spacing is in raw pixels, not dp, so it looks narrower on dense screens.
            params.leftMargin = 12;
            bulletImage.setLayoutParams(params);
            if (i == currentIndex) {
                int circularColor = AppUtils.getThemeColor();
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(circularColor);
                shape.setShape(GradientDrawable.OVAL);
                bulletImage.setBackground(shape);
            } else {
                int circularColor = Color.parseColor("#FFBBBBBB");
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(circularColor);
                shape.setShape(GradientDrawable.OVAL);
                bulletImage.setBackground(shape);
            }
            indicatorLayout.addView(bulletImage);
        }
    }

    private void bindStaggeredLayout(HomeAdapter.HorizontalHolder holder, LayoutModel staggredLayoutModel) {
        try {
            // All sizes below come from the full display width, not the width of the holder. With
            // a 1080 px display each column is 540 wide and 540 plus the adjust dimension tall.
            int width = Resources.getSystem().getDisplayMetrics().widthPixels;
            ArrayList<LayoutModel> layoutModels = staggredLayoutModel.getLayoutModels();
            // Clearing first lets a recycled holder be bound again without keeping the previous
            // columns.
            holder.horizontalLayout.removeAllViews();
            // A weight sum of 2 with weight 1 per column lays out two columns side by side. A
            // third inner layout model would be squeezed into the same row.
            holder.horizontalLayout.setWeightSum(2f);
            ArrayList<BannerModel> list;
            String view_type;

            for (int j = 0; j < layoutModels.size(); j++) {
                LayoutModel verticalSectionLayoutModel = layoutModels.get(j);
                list = verticalSectionLayoutModel.getList();
                LinearLayout staggredTwoViewLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.home_staggred_view_vertical, null);

                LinearLayout.LayoutParams verticalViewParams = new LinearLayout.LayoutParams(width / 2, (int) ((width / 2) + getContext().getResources().getDimension(R.dimen.home_staggered_adjust_full)));

                verticalViewParams.weight = 1f;

                staggredTwoViewLayout.setLayoutParams(verticalViewParams);

                for (int i = 0; i < list.size(); i++) {
                    BannerModel bannerModel = list.get(i);
                    view_type = bannerModel.getView_type();
                    // The view_type strings must match the data exactly, apart from case,
                    // including the "horizantal_large" spelling. An unknown type adds nothing, and
                    // a null type throws, which leaves the section half built.
                    if (view_type.equalsIgnoreCase("full")) {

                        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.WRAP_CONTENT
                        );

                        int fullWidth = width / 2;
                        int fullHeight = (int) ((width / 2) + getContext().getResources().getDimension(R.dimen.home_staggered_adjust_full));
                        relativeLayoutParams.width = fullWidth;
                        relativeLayoutParams.height = fullHeight;

                        View vgView = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);

                        DotProgressBar fullbar = vgView.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView fullimageView = vgView.findViewById(R.id.home_staggered_normal_ImageView);
                        fullimageView.setLayoutParams(relativeLayoutParams);

                        setBannerClickListener(fullimageView, bannerModel, i);
                        AnalyticsTracker.Companion.prepareImageView(activity, fullimageView, fullbar);

                        loadBannerImage(bannerModel.getBanner_url(), fullimageView, fullbar, fullWidth, fullHeight);
                        staggredTwoViewLayout.addView(vgView);

                    } else if (view_type.equalsIgnoreCase("horizantal_large")) {
                        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.WRAP_CONTENT
                        );
                        int horizentalWidth = width / 2;
                        // Half the column width by a quarter of the display, for example 540 by
                        // 270 on a 1080 px display.
                        int horizentalHeight = (width / 4);
                        relativeLayoutParams.width = horizentalWidth;
                        relativeLayoutParams.height = horizentalHeight;

                        View vgView = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);

                        DotProgressBar fullbar = vgView.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView imageView = vgView.findViewById(R.id.home_staggered_normal_ImageView);
                        imageView.setLayoutParams(relativeLayoutParams);

                        setBannerClickListener(imageView, bannerModel, i);
                        AnalyticsTracker.Companion.prepareImageView(activity, imageView, fullbar);

                        loadBannerImage(bannerModel.getBanner_url(), imageView, fullbar, horizentalWidth, horizentalHeight);
                        staggredTwoViewLayout.addView(vgView);
                    } else if (view_type.equalsIgnoreCase("normal")) {
                        LinearLayout staggredHorizentalViewLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.home_staggred_view_horizontal, null);
                        staggredHorizentalViewLayout.setWeightSum(2);

                        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.WRAP_CONTENT
                        );
                        // Square tiles a quarter of the display wide, for example 270 by 270, so
                        // two of them fill one column.
                        int normalWidth = width / 4;
                        int normalHeight = width / 4;
                        relativeLayoutParams.width = normalWidth;
                        relativeLayoutParams.height = normalHeight;

                        View vgView = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);

                        DotProgressBar fullbar = vgView.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView imageView = vgView.findViewById(R.id.home_staggered_normal_ImageView);
                        imageView.setLayoutParams(relativeLayoutParams);

                        LinearLayout.LayoutParams relativeLayoutParamsFill = new LinearLayout.LayoutParams(
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.WRAP_CONTENT
                        );

                        relativeLayoutParamsFill.weight = 1f;
                        vgView.setLayoutParams(relativeLayoutParamsFill);

                        setBannerClickListener(imageView, bannerModel, i);
                        AnalyticsTracker.Companion.prepareImageView(activity, imageView, fullbar);

                        loadBannerImage(bannerModel.getBanner_url(), imageView, fullbar, normalWidth, normalHeight);

                        staggredHorizentalViewLayout.addView(vgView);

                        // A following "normal" banner shares this row and is consumed here
                        if (i + 1 < list.size()) {
                            BannerModel nextBannerModel = list.get(i + 1);
                            if (nextBannerModel.getView_type().equalsIgnoreCase("normal")) {
                                RelativeLayout.LayoutParams relativeLayoutParams1 = new RelativeLayout.LayoutParams(
                                        WindowManager.LayoutParams.WRAP_CONTENT,
                                        WindowManager.LayoutParams.WRAP_CONTENT
                                );
                                int normalWidth1 = width / 4;
                                int normalHeight1 = (width / 4);
                                relativeLayoutParams1.width = normalWidth1;
                                relativeLayoutParams1.height = normalHeight1;

                                View vgView1 = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);

                                DotProgressBar fullbar1 = vgView1.findViewById(R.id.home_staggered_normal_ProgressBar);
                                ImageView imageView1 = vgView1.findViewById(R.id.home_staggered_normal_ImageView);
                                imageView1.setLayoutParams(relativeLayoutParams1);

                                LinearLayout.LayoutParams relativeLayoutParams1Fill = new LinearLayout.LayoutParams(
                                        WindowManager.LayoutParams.WRAP_CONTENT,
                                        WindowManager.LayoutParams.WRAP_CONTENT
                                );
                                relativeLayoutParams1Fill.weight = 1f;
                                vgView1.setLayoutParams(relativeLayoutParams1Fill);

                                setBannerClickListener(imageView1, nextBannerModel, i);
                                AnalyticsTracker.Companion.prepareImageView(activity, imageView1, fullbar1);

                                loadBannerImage(nextBannerModel.getBanner_url(), imageView1, fullbar1, normalWidth1, normalHeight1);
                                staggredHorizentalViewLayout.addView(vgView1);

                                // Skipping the paired banner keeps it from being drawn again as
                                // the first item of a new row. Both banners in the row are
                                // registered with the same position i.
                                i = i + 1;
                            }
                        }

                        staggredTwoViewLayout.addView(staggredHorizentalViewLayout);

                    } else if (view_type.equalsIgnoreCase("vertical_large")) {
                        LinearLayout staggredHorizentalViewLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.home_staggred_view_horizontal, null);

                        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.WRAP_CONTENT
                        );

                        // Tall tiles a quarter of the display wide and half tall, for example 270
                        // by 540, so two sit side by side.
                        int verticalWidth = width / 4;
                        int verticalHeight = width / 2;
                        relativeLayoutParams.width = verticalWidth;
                        relativeLayoutParams.height = verticalHeight;

                        View vgView = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);

                        DotProgressBar fullbar = vgView.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView imageView = vgView.findViewById(R.id.home_staggered_normal_ImageView);
                        imageView.setLayoutParams(relativeLayoutParams);

                        setBannerClickListener(imageView, bannerModel, i);
                        AnalyticsTracker.Companion.prepareImageView(activity, imageView, fullbar);

                        loadBannerImage(bannerModel.getBanner_url(), imageView, fullbar, verticalWidth, verticalHeight);
                        staggredHorizentalViewLayout.addView(vgView);

                        // A following "vertical_large" banner shares this row and is consumed here
                        if (i + 1 < list.size()) {
                            BannerModel nextBannerModel = list.get(i + 1);
                            if (nextBannerModel.getView_type().equalsIgnoreCase("vertical_large")) {
                                RelativeLayout.LayoutParams relativeLayoutParams1 = new RelativeLayout.LayoutParams(
                                        WindowManager.LayoutParams.WRAP_CONTENT,
                                        WindowManager.LayoutParams.WRAP_CONTENT
                                );
                                int verticalWidth1 = width / 4;
                                int verticalHeight1 = width / 2;
                                relativeLayoutParams1.width = verticalWidth1;
                                relativeLayoutParams1.height = verticalHeight1;

                                View vgView1 = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);

                                DotProgressBar fullbar1 = vgView1.findViewById(R.id.home_staggered_normal_ProgressBar);
                                ImageView imageView1 = vgView1.findViewById(R.id.home_staggered_normal_ImageView);
                                imageView1.setLayoutParams(relativeLayoutParams1);

                                setBannerClickListener(imageView1, nextBannerModel, i);
                                AnalyticsTracker.Companion.prepareImageView(activity, imageView1, fullbar1);

                                loadBannerImage(nextBannerModel.getBanner_url(), imageView1, fullbar1, verticalWidth1, verticalHeight1);
                                staggredHorizentalViewLayout.addView(vgView1);
                                // Skipping the paired banner keeps it from being drawn again as
                                // the first item of a new row. Both banners in the row are
                                // registered with the same position i.
                                i = i + 1;
                            }
                        }
                        staggredTwoViewLayout.addView(staggredHorizentalViewLayout);
                    }
                }
                holder.horizontalLayout.addView(staggredTwoViewLayout);
            }
        } catch (Exception ex) {
            new ErrorReportTask(activity, ex, ErrorConstants.CATEGORY,
                    ErrorConstants.SUBCATEGORY, getClass().getSimpleName()).execute();
        }
    }

    private void bindVerticalLayout(HomeAdapter.HorizontalHolder holder, LayoutModel verticalLayoutModel) {
        try {
            int width = Resources.getSystem().getDisplayMetrics().widthPixels;
            ArrayList<LayoutModel> layoutModels = verticalLayoutModel.getLayoutModels();
            // Clearing first lets a recycled holder be bound again without keeping the previous
            // columns.
            holder.horizontalLayout.removeAllViews();
            holder.horizontalLayout.setWeightSum(2f);
            ArrayList<BannerModel> list;
            for (int j = 0; j < layoutModels.size(); j++) {
                LayoutModel verticalSectionLayoutModel = layoutModels.get(j);
                list = verticalSectionLayoutModel.getList();
                LinearLayout staggredTwoViewLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.home_staggred_view_vertical, null);

                // The width is divided as an int before the cast, so the column is one
                // quarter-width slot per banner. With 1080 px and 3 banners that is 270 * 3 = 810
                // plus the adjust dimension.
                float heightFactor = (float) (width / 4) * list.size();
                LinearLayout.LayoutParams verticalViewParams = new LinearLayout.LayoutParams(width / 2, (int) (heightFactor + getContext().getResources().getDimension(R.dimen.home_staggered_adjust_full)));
                verticalViewParams.weight = 1f;

                staggredTwoViewLayout.setLayoutParams(verticalViewParams);

                for (int i = 0; i < list.size(); i++) {
                    BannerModel bannerModel = list.get(i);
                    String view_type = bannerModel.getView_type();

                    RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT
                    );
                    // Every banner is half the display wide and a quarter tall whatever its
                    // view_type, for example 540 by 270.
                    int fullWidth = width / 2;
                    int fullHeight = (int) (width / 4);
                    relativeLayoutParams.width = fullWidth;
                    relativeLayoutParams.height = fullHeight;

                    View vgView = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);

                    DotProgressBar fullbar = vgView.findViewById(R.id.home_staggered_normal_ProgressBar);
                    ImageView fullimageView = vgView.findViewById(R.id.home_staggered_normal_ImageView);

                    fullimageView.setLayoutParams(relativeLayoutParams);

                    setBannerClickListener(fullimageView, bannerModel, i);
                    AnalyticsTracker.Companion.prepareImageView(activity, fullimageView, fullbar);

                    loadBannerImage(bannerModel.getBanner_url(), fullimageView, fullbar, fullWidth, fullHeight);

                    staggredTwoViewLayout.addView(vgView);

                }
                holder.horizontalLayout.addView(staggredTwoViewLayout);
            }
        } catch (Exception ex) {
            new ErrorReportTask(activity, ex, ErrorConstants.CATEGORY,
                    ErrorConstants.SUBCATEGORY, getClass().getSimpleName()).execute();
        }
    }

    private void bindSection(HomeAdapter.CollectionHolder collectionHolder, LayoutModel layoutModel) {
        try {
            ArrayList<BannerModel> collectionList = layoutModel.getList();
            int listSize = collectionList.size();
            // A limit at or below zero that is smaller than the list size copies nothing. The
            // section is then treated as empty and skipped by the next check.
            if (listSize > layoutModel.getLimit()) {
                ArrayList<BannerModel> collectionList1 = new ArrayList<>();
                for (int i = 0; i < layoutModel.getLimit(); i++) {
                    collectionList1.add(collectionList.get(i));
                }
                collectionList = collectionList1;
                listSize = collectionList.size();
            }

            // An empty list leaves the holder exactly as it was from its previous bind.
            if (listSize <= 0) {
                return;
            }

            String indicatorPosition = "", bannerCorner = "", bannerRatio = "";
            if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                try {
                    JSONObject extraObject = new JSONObject(layoutModel.getExtra_details());
                    if (extraObject.has("indicator_position")) {
                        indicatorPosition = extraObject.getString("indicator_position");
                    }
                    collectionHolder.viewAllText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The feature link is read when the text is clicked, not when the
                            // section is bound. A missing or empty link makes the click do
                            // nothing.
                            if (extraObject.has("feature_link")) {
                                String bannerId = null;
                                try {
                                    bannerId = extraObject.getString("feature_link");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (!TextUtils.isEmpty(bannerId)) {
                                    BannerModel customClickBanner = new BannerModel();
                                    customClickBanner.setBanner_id(bannerId);
                                    customClickBanner.setType_of_banner("feature_link");
                                    // The click goes through the shared banner handler as a
                                    // synthetic feature_link banner at position 0, with no event
                                    // name.
                                    handleBannerClick("no_event", customClickBanner, 0);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // Malformed extra details are ignored
                }
            }
            if (layoutModel.getConfigurationBanner() != null) {
                JSONObject bannerObject = layoutModel.getConfigurationBanner();
                if (bannerObject != null) {
                    if (bannerObject.has("corner")) {
                        bannerCorner = bannerObject.getString("corner");
                    }
                    if (bannerObject.has("ratio")) {
                        bannerRatio = bannerObject.getString("ratio");
                    }
                    boolean viewAllShow = false;
                    // The view-all row is shown only when the flag is present and true. A
                    // configuration without it hides the row.
                    if (bannerObject.has("view_all_show")) {
                        viewAllShow = bannerObject.getBoolean("view_all_show");
                    }
                    if (viewAllShow) {
                        collectionHolder.viewAllLayout.setVisibility(View.VISIBLE);
                    } else {
                        collectionHolder.viewAllLayout.setVisibility(View.GONE);
                    }
                }
            }

            // Recycled holders keep their old children, so they are cleared before the new list is
            // added.
            collectionHolder.collectionsLayout.removeAllViews();

            int baseWidth = (AppUtils.getScreenWidth() / 2) - (int) getResources().getDimension(R.dimen.top_margin_9);
            float heightMultiplier = 1.0F;
            float widthMultiplier = 1.0F;
            int extraHeight = (int) getResources().getDimension(R.dimen.top_margin_100);

            if (!TextUtils.isEmpty(bannerRatio)) {
                try {
                    // A ratio without a colon still sets the first multiplier before the second
                    // index throws. So "3" scales the width by 3 and leaves the height multiplier
                    // at 1.
                    String[] ratioParts = bannerRatio.split(":");
                    heightMultiplier = Float.parseFloat(ratioParts[0]);
                    widthMultiplier = Float.parseFloat(ratioParts[1]);

                    // "2:1" first shrinks the base to three quarters and uses the smaller extra
                    // offset. With baseWidth 500 the base becomes 375, so items are 750 wide and
                    // 375 tall.
                    if (bannerRatio.equals("2:1")) {
                        int height = (int) (baseWidth * 0.75);
                        baseWidth = height;
                        extraHeight = (int) getResources().getDimension(R.dimen.top_margin_50);
                    }
                } catch (Exception e) {
                    // An unparsable ratio keeps the values read so far
                }
            }

            float infoBoxHeight = baseWidth * widthMultiplier;
            // The first ratio part ends up scaling the item width and the second part the height.
            // With baseWidth 500 and ratio "1:2", items are 500 wide and 1000 tall.
            float infoBoxWidth = baseWidth * heightMultiplier;
            int baseHeight = (int) infoBoxHeight;
            collectionHolder.collectionsLayout.getLayoutParams().height = baseHeight;

            View recyclerViewLayout = getLayoutInflater().inflate(R.layout.recyclerview_1, null);
            RecyclerView recyclerView = recyclerViewLayout.findViewById(R.id.product_recyclerview);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            // The pending scroll is stored before the manager is attached and is applied on the
            // first layout, so the list opens at item 1 with this offset. This is why the dots
            // below start with index 1 highlighted.
            linearLayoutManager.scrollToPositionWithOffset(1, extraHeight);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setHasFixedSize(true);

            // The adapter is given a height 30 px less than the height set on the collections
            // layout.
            BannerSection horizontalProductAdapter = new BannerSection(collectionList, bannerCorner, baseHeight - 30, (int) infoBoxWidth);
            recyclerView.setAdapter(horizontalProductAdapter);

            collectionHolder.collectionsLayout.addView(recyclerViewLayout);


            if (!TextUtils.isEmpty(indicatorPosition)) {
                switch (indicatorPosition) {
                    case "bottom_overlap":
                        collectionHolder.indicatorLayout.setVisibility(View.VISIBLE);
                        // Fresh params replace any rules the indicator had from its layout, so the
                        // dots are pinned to the bottom of the collections layout with a margin.
                        RelativeLayout.LayoutParams parent_params = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        parent_params.removeRule(RelativeLayout.BELOW);
                        parent_params.bottomMargin = (int) activity.getResources().getDimension(R.dimen.top_margin_10);
                        parent_params.addRule(RelativeLayout.ALIGN_BOTTOM, collectionHolder.collectionsLayout.getId());
                        parent_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        collectionHolder.indicatorLayout.setLayoutParams(parent_params);
                        addIndicatorDots(collectionHolder.indicatorLayout, listSize, 1);
                        break;

                    case "bottom":
                        collectionHolder.indicatorLayout.setVisibility(View.VISIBLE);
                        addIndicatorDots(collectionHolder.indicatorLayout, listSize, 1);
                        // Raising the indicator keeps it drawn above siblings added earlier in the
                        // same parent.
                        collectionHolder.indicatorLayout.bringToFront();
                        break;
                    default:
                        break;
                }

                // Any non-empty indicator position, even one not handled above, resets the banner
                // layout to full width with no margins.
                RelativeLayout.LayoutParams parent_params1 = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                parent_params1.setMargins(0, 0, 0, 0);
                collectionHolder.bannerLayout.setLayoutParams(parent_params1);

            }
            // The listener is attached only when one of the indicator cases above made the dots
            // visible. Its dot count is fixed to the list size of this bind.
            if (collectionHolder.indicatorLayout.getVisibility() == View.VISIBLE) {
                final int size = listSize;
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // State 0 is RecyclerView's idle state, so the dots are redrawn once per
                        // finished scroll, not per frame.
                        if (newState == 0) {
                            LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                            // When no item is fully visible this returns -1, which matches no dot,
                            // so all dots are drawn grey.
                            int index = llm.findLastCompletelyVisibleItemPosition();
                            addIndicatorDots(collectionHolder.indicatorLayout, size, index);
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                    }
                });
            }
        } catch (Exception ex) {
            // On any failure the section and its dots are hidden, not shown half built, and the
            // error is reported.
            collectionHolder.collectionsLayout.setVisibility(View.GONE);
            collectionHolder.indicatorLayout.setVisibility(View.GONE);
            new ErrorReportTask(activity, ex, ErrorConstants.CATEGORY,
                    ErrorConstants.SUBCATEGORY, getClass().getSimpleName()).execute();
        }
    }

}
