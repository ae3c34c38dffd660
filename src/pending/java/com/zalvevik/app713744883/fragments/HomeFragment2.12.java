package com.zalvevik.app713744883.fragments;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationListener;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.activities.ProductActivity;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.kcode.autoscrollviewpager.view.AutoScrollViewPager;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import org.json.JSONObject;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.utils.AppSettings;

// Home screen fragment: handles service messages and binds the configured home sections.
public class HomeFragment2 extends BaseFragment implements LocationListener {

    private RelativeLayout headerLayout;

    boolean isRefreshing = false;

    /**
     * A Handler built without a looper argument is tied to the looper of the thread that
     * constructs the fragment, so the response handlers run on that thread.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());
    private HomeAdapter adapter;
    /**
     * The adapter reads this list by position, so its order is the order of the sections on
     * screen.
     */
    public ArrayList<LayoutModel> layoutModels;

    public boolean isEmpty = false;
    public boolean isLoading = false;

    /**
     * Base height for banner pagers. Dynamic shelves use a quarter of it per shelf.
     */
    private int containerHeight;
    /**
     * Holders of bound product sections, keyed by adapter position as a string. Re-putting a key
     * replaces the holder but keeps the key's original place in the iteration order.
     */
    private LinkedHashMap<String, HomeAdapter.ImageLoadListener> bannerSections;
    /**
     * Counts the hidden sections (limit 0) at the top of the list. A section is treated as the
     * first visible one when its adapter position equals this count. Example: if positions 0 and 1
     * both have limit 0, the count becomes 2 and the section at position 2 gets the first-section
     * margins.
     */
    private int hiddenCount = 0;
    private boolean hasLoaded;
    private AppInfoHelper productLoader;

    /**
     * Bottom spacing applied after most sections.
     */
    int bottomMargin = 0;



    /**
     * Banner taps are forwarded with the banner tag string and the tapped position.
     */
    private com.kcode.autoscrollviewpager.view.b_2.a_2 bannerListener = new com.kcode.autoscrollviewpager.view.b_2.a_2() {
        @Override
        public void a(int position, BannerModel bannerModel) {

            handleBannerClick(getString(R.string.tag_type_banner), bannerModel, position);

        }
    };


    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // Each message code is routed to its own response handler.
            switch (message.what) {
                case 10:
                    handleWishlistResponse(message);
                    break;
                case 59:
                    handleProductsResponse(message);
                    break;
                case 55:
                    handleCollectionResponse(message);
                    break;
                // Handler's own handleMessage does nothing, so messages with other codes are
                // dropped.
                default:
                    super.handleMessage(message);
            }
        }
    }



    /**
     * Binds one home section per entry in layoutModels. The view type decides which holder is used
     * and how the section is drawn.
     */
    public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int columnCount = 0;


        public class HorizontalHolder extends RecyclerView.ViewHolder {
            LinearLayout horizontalLayout;

            public HorizontalHolder(View itemView) {
                super(itemView);
                horizontalLayout = (LinearLayout) itemView.findViewById(R.id.home_staggered_view_horizontal_LinearLayout);
            }
        }

        public class EmptyHolder extends RecyclerView.ViewHolder {
            public EmptyHolder(View itemView) {
                super(itemView);

            }

        }



        public class CollectionHolder extends RecyclerView.ViewHolder {
            LinearLayout collectionsLayout;
            TextView viewAllText;
            LinearLayout indicatorLayout;
            RelativeLayout viewAllLayout;
            RelativeLayout bannerLayout;
            public CollectionHolder(View itemView) {
                super(itemView);
                collectionsLayout = (LinearLayout) itemView.findViewById(R.id.home_screen_collections_LinearLayout);
                indicatorLayout = (LinearLayout) itemView.findViewById(R.id.indicator);
                viewAllLayout = itemView.findViewById(R.id.view_all_layout);
                viewAllText = itemView.findViewById(R.id.txt_view_all);
                bannerLayout = itemView.findViewById(R.id.banner_main_relative_layout);
            }
        }

        public class BannerViewHolder extends RecyclerView.ViewHolder {
            View bannerView;
            AutoScrollViewPager pager;
            LinearLayout indicatorLayout;
            RelativeLayout bannerLayout;

            public BannerViewHolder(View view) {
                super(view);
                bannerView = view;
                pager = view.findViewById(R.id.pager);
                bannerLayout = (RelativeLayout) view.findViewById(R.id.banner_main_relative_layout);
                indicatorLayout = (LinearLayout) view.findViewById(R.id.indicator);

            }

        }

        /**
         * The casts in each case assume the holder created for that view type is of the class used
         * here. A mismatch throws ClassCastException.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            final LayoutModel layoutModel = layoutModels.get(position);


            switch (viewHolder.getItemViewType()) {

                case 0:
                case 1:
                case 7:
                    final CollectionHolder bannerHolder = (CollectionHolder) viewHolder;

                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse, and this bind does not catch it. When no colour is set, the
                    // background the holder already had is left unchanged.
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color()))
                        bannerHolder.collectionsLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));


                    // A limit of 0 hides the section. The bind stops here, so no images are added.
                    if (layoutModel.getLimit() == 0) {
                        bannerHolder.collectionsLayout.setVisibility(View.GONE);

                        // The count only grows when this section's own position equals it. So only
                        // an unbroken run of hidden sections from the top is counted. Binding the
                        // same hidden section again does not count it twice, because the count has
                        // already moved past it.
                        if (layoutModel.getPosition() == hiddenCount)
                            hiddenCount++;

                        break;
                    }
                    // This is true only for the first visible section, provided the sections
                    // before it were bound first and raised hiddenCount. It gets the extra
                    // margins; every later section keeps the margins it already has.
                    if (position == hiddenCount) {

                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bannerHolder.collectionsLayout.getLayoutParams();
                        // Layout "2" gets the margin on all four sides; other layouts get only a
                        // top margin.
                        if (layoutModel.getLayout_id().equalsIgnoreCase("2"))
                            lp.setMargins((int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                        else
                            lp.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, 0);
                        bannerHolder.collectionsLayout.setLayoutParams(lp);

                    }

                    // Layout "2" lays its collection tiles out in a row; every other layout stacks
                    // them.
                    if (layoutModel.getLayout_id().equalsIgnoreCase("2"))
                        bannerHolder.collectionsLayout.setOrientation(LinearLayout.HORIZONTAL);
                    else
                        bannerHolder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);

                    addCollectionImages(bannerHolder.collectionsLayout, layoutModel);

                    break;

                case 2:
                case 12:
                    final BannerViewHolder bannerViewHolder = (BannerViewHolder) viewHolder;
                    // A non-recyclable holder is never returned to the pool for another item. A
                    // new pager adapter and page-change listener are attached on every bind, and
                    // this keeps them on a holder that only this item uses.
                    bannerViewHolder.setIsRecyclable(false);
                    // Unlike collection sections, banners fall back to white when no colour is
                    // set.
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color()))
                        bannerViewHolder.bannerLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    else
                        bannerViewHolder.bannerLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));

                    if (layoutModel.getLimit() == 0) {
                        bannerViewHolder.pager.setVisibility(View.GONE);
                        bannerViewHolder.indicatorLayout.setVisibility(View.GONE);

                        if (layoutModel.getPosition() == hiddenCount)
                            hiddenCount++;
                    } else {
                        if (layoutModel.getType().equals("banner_dynamic_shelf")) {
                            // Integer division truncates: a containerHeight of 1202 still gives a
                            // 300 px shelf.
                            int shelfHeight = containerHeight / 4;
                            // Dynamic shelves are sized in quarters of the container height,
                            // scaled by the shelf multiplier. Example: containerHeight 1200 gives
                            // a shelf of 300; a multiplier of 2 gives a 600 px pager. The limit is
                            // non-zero in this branch, so a negative limit falls back to a single
                            // shelf.
                            int pagerHeight = layoutModel.getLimit() > 0 ? shelfHeight * layoutModel.getShelf_multiplier() : shelfHeight;
                            bannerViewHolder.pager.getLayoutParams().height = pagerHeight;
                        } else if (layoutModel.getLayout_id().equalsIgnoreCase("square")) {
                            // The height equals the screen width in pixels, which gives a square
                            // pager when it spans the full width.
                            bannerViewHolder.pager.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels;
                        } else {
                            // All other banners use the full container height.
                            bannerViewHolder.pager.getLayoutParams().height = containerHeight;
                        }

                        // Malformed extra details JSON is ignored, and the indicator keeps its
                        // current placement and visibility.
                        if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                            try {
                                JSONObject extraDetails = new JSONObject(layoutModel.getExtra_details());
                                // Only "bottom_overlap" and "none" change the indicator. Any other
                                // value, or a missing key, leaves it as laid out.
                                if (!extraDetails.isNull("indicator_position")) {
                                    switch (extraDetails.getString("indicator_position")) {
                                        case "bottom_overlap":
                                            // Place the indicator over the bottom edge of the pager
                                            RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                            indicatorParams.removeRule(RelativeLayout.BELOW);
                                            indicatorParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.top_margin_2);
                                            indicatorParams.addRule(RelativeLayout.ALIGN_BOTTOM, bannerViewHolder.pager.getId());
                                            indicatorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                            // The new params replace the ones from the layout
                                            // file, including any rule that placed the indicator
                                            // below the pager. The indicator now sits over the
                                            // pager's bottom edge, centred.
                                            bannerViewHolder.indicatorLayout.setLayoutParams(indicatorParams);
                                            break;
                                        case "none":
                                            bannerViewHolder.indicatorLayout.setVisibility(View.GONE);
                                            break;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                        int interval;
                        // An empty or non-numeric timer gives an interval of 0. Example: "5"
                        // becomes 5000 ms below. Values above 2147483 seconds overflow int when
                        // multiplied by 1000.
                        if (!TextUtils.isEmpty(layoutModel.getTimer())) {
                            try {
                                interval = Integer.parseInt(layoutModel.getTimer());
                            } catch (Exception e) {
                                e.getMessage();
                                interval = 0;
                            }
                        } else {
                            interval = 0;
                        }

                        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // New params replace the existing ones, so every banner ends with the same
                        // bottom margin no matter how it was laid out before.
                        bannerParams.setMargins(0, 0, 0, bottomMargin);
                        bannerViewHolder.bannerLayout.setLayoutParams(bannerParams);
                        final com.kcode.autoscrollviewpager.view.b_2 bannerAdapter = new com.kcode.autoscrollviewpager.view.b_2(context, layoutModel, bannerListener) {
                            @Override
                            public void a(ImageView view, int itemPosition, BannerModel model) {
                            }
                        };
                        // The timer is given in seconds
                        bannerViewHolder.pager.a(bannerAdapter, interval * 1000);
                        bannerAdapter.a();
                        // Starts the indicator on the first dot. It is skipped when the limit is
                        // negative.
                        if (layoutModel.getLimit() > 0)
                            updateIndicator(bannerViewHolder.indicatorLayout, layoutModel.getLimit(), 0);
                        bannerAdapter.b.addOnPageChangeListener(new com.viewpagerindicator.a_2() {
                            @Override
                            public void onPageSelected(int page) {
                                // The pager can report page numbers beyond the number of banners,
                                // so the index is folded back with a modulo. Example: with limit
                                // 3, page 7 lights dot 1. The limit is non-zero in this branch, so
                                // the modulo never divides by zero.
                                updateIndicator(bannerViewHolder.indicatorLayout, layoutModel.getLimit(), page % layoutModel.getLimit());
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }

                            @Override
                            public void onPageScrolled(int page, float offset, int offsetPixels) {
                            }
                        });
                    }
                    // Stores the holder on the item view, so code that only has the view can reach
                    // the pager and indicator.
                    bannerViewHolder.bannerView.setTag(bannerViewHolder);
                    break;

                case 3:
                case 8:
                case 19:
                    ImageLoadListener listHolder = (ImageLoadListener) viewHolder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color()))
                        listHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));


                    if (layoutModel.getLimit() == 0) {
                        listHolder.contentLayout.setVisibility(View.GONE);

                        if (layoutModel.getPosition() == hiddenCount)
                            hiddenCount++;

                        break;
                    }


                    // The title is hidden when the section has no name.
                    if (!TextUtils.isEmpty(layoutModel.getName())) {
                        listHolder.titleText.setVisibility(View.VISIBLE);
                        listHolder.titleText.setText(layoutModel.getName());
                    } else {
                        listHolder.titleText.setVisibility(View.GONE);
                    }

                    // The "lable" key is read exactly as spelled. When the extra details have no
                    // such key, the view-all text keeps whatever visibility it had from an earlier
                    // bind.
                    if (layoutModel.getExtra_details_object() != null) {
                        try {

                            JSONObject jsonObject = layoutModel.getExtra_details_object();
                            if (jsonObject.has("lable")) {
                                if (!TextUtils.isEmpty(jsonObject.getString("lable"))) {
                                    listHolder.viewAllText.setVisibility(View.VISIBLE);
                                    listHolder.viewAllText.setText(jsonObject.getString("lable"));
                                } else
                                    listHolder.viewAllText.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    } else {
                        // Without extra details, the view-all text is always shown.
                        listHolder.viewAllText.setVisibility(View.VISIBLE);
                    }

                    // The title bar is hidden only when there is neither a name nor a label.
                    // Nothing in this case shows it again.
                    if (TextUtils.isEmpty(layoutModel.getName()) && listHolder.viewAllText.getVisibility() == View.GONE)
                        listHolder.titleLayout.setVisibility(View.GONE);


                    // The first visible section gets the standard margin on three sides, plus the
                    // shared bottom margin.
                    if (position == hiddenCount) {

                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listHolder.contentLayout.getLayoutParams();
                        int margin = (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                        lp.setMargins(margin, margin, margin, bottomMargin);
                        listHolder.contentLayout.setLayoutParams(lp);

                    }
                    // This listener captures the model from this bind. Rebinding the holder
                    // replaces the listener.
                    listHolder.viewMoreLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(context, ProductActivity.class);
                            intent.putExtra(getString(R.string.categorymodel), layoutModel.getCategoryModel());
                            intent.putExtra(getString(R.string.title), layoutModel.getName());
                            intent.putExtra("ID", layoutModel.getId());

                            // Type 8 sections also pass the tag, a reduced copy of the model and
                            // the source page, so the product screen can tell where the request
                            // came from.
                            if (viewHolder.getItemViewType() == 8) {
                                intent.putExtra("TAG", "LIMESPOT");
                                // The copy carries only the fields set below, so the loaded
                                // product list, colours and other bind-time state stay out of the
                                // intent extra.
                                LayoutModel lmodel = new LayoutModel();
                                lmodel.setLimit(layoutModel.getLimit());
                                lmodel.setType(layoutModel.getType());
                                lmodel.setOriginalLimit(layoutModel.getOriginalLimit());
                                lmodel.setId(layoutModel.getId());
                                lmodel.setLayout_id(layoutModel.getLayout_id());
                                lmodel.setName(layoutModel.getName());
                                lmodel.setExtra_details(layoutModel.getExtra_details());
                                lmodel.setCategoryModel(layoutModel.getCategoryModel());
                                lmodel.setPosition(layoutModel.getPosition());
                                lmodel.setTimer(layoutModel.getTimer());
                                intent.putExtra("LIMESPOT", lmodel);
                                intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));

                            }
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                        }
                    });
                    // When caching is disabled, the stored product list is cleared on every bind
                    // so that the fetch below loads it again.
                    if (layoutModel.isCache_disabled())
                        layoutModel.setProductModel(null);



                    // Layout ids not listed here set no product adapter on this bind, so the
                    // recyclers keep whatever they were given before.
                    switch (layoutModel.getLayout_id()) {
                        case "horizontal_grid":

                            listHolder.zoomRecycler.setVisibility(View.GONE);
                            listHolder.productRecycler.setVisibility(View.VISIBLE);
                            ProductListAdapter adapter = new ProductListAdapter(layoutModel);

                            // Rows below 1 are raised to 1. Example: a row count of 0 gives a
                            // single row, and 3 gives three rows that scroll sideways.
                            int span = layoutModel.getRowCount() > 1 ? layoutModel.getRowCount() : 1;
                            GridLayoutManager llm = new GridLayoutManager(context, span, RecyclerView.HORIZONTAL, false);
                            listHolder.productRecycler.setLayoutManager(llm);
                            listHolder.productRecycler.setHasFixedSize(true);
                            // Horizontal rows always run left to right, whatever the locale.
                            listHolder.productRecycler.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
                            listHolder.productRecycler.setAdapter(adapter);
                            RelativeLayout.LayoutParams gridRecyclerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            gridRecyclerParams.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_10), 0, (int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_10));
                            listHolder.productRecycler.setLayoutParams(gridRecyclerParams);
                            listHolder.titleText.setTypeface(listHolder.titleText.getTypeface(), Typeface.BOLD);
                            listHolder.productAdapter = adapter;
                            listHolder.dividerView.setVisibility(View.GONE);
                            listHolder.viewMoreLayout.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(0, 0, 0, bottomMargin);
                            listHolder.contentLayout.setLayoutParams(layoutParams);
                            if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                listHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            } else {
                                listHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                            }

                            listHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The model is read again when the click happens instead of
                                    // being captured at bind time, so it matches the item
                                    // currently in this slot. getBindingAdapterPosition returns
                                    // NO_POSITION (-1) once the holder is no longer bound, and
                                    // get(-1) would then throw.
                                    LayoutModel layoutModel = layoutModels.get(viewHolder.getBindingAdapterPosition());

                                    Intent intent = new Intent(context, ProductActivity.class);
                                    intent.putExtra(getString(R.string.categorymodel), layoutModel.getCategoryModel());
                                    intent.putExtra(getString(R.string.title), layoutModel.getName());
                                    intent.putExtra("ID", layoutModel.getId());
                                    if (viewHolder.getItemViewType() == 8) {
                                        intent.putExtra("TAG", "LIMESPOT");
                                        LayoutModel lmodel = new LayoutModel();
                                        lmodel.setLimit(layoutModel.getLimit());
                                        lmodel.setType(layoutModel.getType());
                                        lmodel.setOriginalLimit(layoutModel.getOriginalLimit());
                                        lmodel.setId(layoutModel.getId());
                                        lmodel.setLayout_id(layoutModel.getLayout_id());
                                        lmodel.setName(layoutModel.getName());
                                        lmodel.setExtra_details(layoutModel.getExtra_details());
                                        lmodel.setCategoryModel(layoutModel.getCategoryModel());
                                        lmodel.setPosition(layoutModel.getPosition());
                                        lmodel.setTimer(layoutModel.getTimer());
                                        intent.putExtra("LIMESPOT", lmodel);
                                        intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));

                                    }
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                                }
                            });

                            // Each product section registers its holder under its position so it
                            // can be found again by position later.
                            bannerSections.put(String.valueOf(position), listHolder);
                            break;

                        case "1":

                            ProductListAdapter productListAdapter = new ProductListAdapter(layoutModel);
                            GridLayoutManager mtLayoutManager = new GridLayoutManager(getActivity(), 2);
                            listHolder.productRecycler.setLayoutManager(mtLayoutManager);
                            listHolder.productRecycler.setHasFixedSize(true);
                            // Grid layouts follow the locale direction only when a language has
                            // been selected. Otherwise they keep their current direction.
                            if (AppSettings.current.getSelectedLanguage() != null) {
                                listHolder.productRecycler.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LOCALE);
                            }
                            listHolder.productRecycler.setAdapter(productListAdapter);
                            listHolder.zoomRecycler.setVisibility(View.GONE);
                            listHolder.productRecycler.setVisibility(View.VISIBLE);
                            listHolder.viewAllText.setVisibility(View.GONE);
                            listHolder.dividerView.setVisibility(View.VISIBLE);
                            if (layoutModel.getExtra_details_object() != null) {
                                try {

                                    JSONObject jsonObject = layoutModel.getExtra_details_object();
                                    if (jsonObject.has("lable")) {
                                        if (!TextUtils.isEmpty(jsonObject.getString("lable"))) {
                                            listHolder.viewAllText.setVisibility(View.VISIBLE);
                                            listHolder.viewMoreLayout.setVisibility(View.VISIBLE);
                                            listHolder.viewAllText.setText(jsonObject.getString("lable"));
                                        } else {
                                            listHolder.viewMoreLayout.setVisibility(View.GONE);
                                            listHolder.viewAllText.setVisibility(View.GONE);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.getMessage();
                                }
                            } else {
                                listHolder.viewMoreLayout.setVisibility(View.VISIBLE);
                            }
                            listHolder.titleText.setTypeface(listHolder.titleText.getTypeface(), Typeface.NORMAL);
                            RelativeLayout.LayoutParams paramsVertical = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            listHolder.productRecycler.setLayoutParams(paramsVertical);
                            RelativeLayout.LayoutParams lpGrid = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            lpGrid.setMargins((int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, (int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), bottomMargin);
                            listHolder.contentLayout.setLayoutParams(lpGrid);
                            listHolder.productAdapter = productListAdapter;

                            bannerSections.put(String.valueOf(position), listHolder);

                            break;

                        case "2":
                            listHolder.zoomRecycler.setVisibility(View.GONE);
                            listHolder.productRecycler.setVisibility(View.VISIBLE);
                            final ProductListAdapter productAdapter = new ProductListAdapter(layoutModel);
                            // One column for layout "2". The margins and params from an earlier
                            // bind are left unchanged.
                            GridLayoutManager grildLayoutManager = new GridLayoutManager(getActivity(), 1);
                            listHolder.productRecycler.setLayoutManager(grildLayoutManager);
                            listHolder.productRecycler.setHasFixedSize(true);
                            if (AppSettings.current.getSelectedLanguage() != null) {
                                listHolder.productRecycler.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LOCALE);
                            }
                            listHolder.viewAllText.setVisibility(View.GONE);
                            listHolder.productRecycler.setAdapter(productAdapter);

                            listHolder.productAdapter = productAdapter;
                            listHolder.titleText.setTypeface(listHolder.titleText.getTypeface(), Typeface.NORMAL);
                            bannerSections.put(String.valueOf(position), listHolder);
                            break;

                        case "horizontal_scroll":
                            listHolder.zoomRecycler.setVisibility(View.GONE);
                            listHolder.productRecycler.setVisibility(View.VISIBLE);
                            ProductListAdapter productAdapter3 = new ProductListAdapter(layoutModel, 1);
                            LinearLayoutManager mtLayoutManager2 = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                            listHolder.productRecycler.setLayoutManager(mtLayoutManager2);
                            listHolder.productRecycler.setHasFixedSize(true);
                            listHolder.productRecycler.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
                            listHolder.productRecycler.setAdapter(productAdapter3);
                            listHolder.titleText.setTypeface(listHolder.titleText.getTypeface(), Typeface.NORMAL);
                            listHolder.viewAllText.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams1.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_10), 0, (int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_10));
                            listHolder.productRecycler.setLayoutParams(layoutParams1);
                            listHolder.productAdapter = productAdapter3;
                            listHolder.dividerView.setVisibility(View.GONE);
                            listHolder.viewMoreLayout.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            lp2.setMargins(0, 0, 0, bottomMargin);
                            listHolder.contentLayout.setLayoutParams(lp2);
                            if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                listHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            } else {
                                listHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                            }

                            bannerSections.put(String.valueOf(position), listHolder);
                            break;

                        case "horizontal_carousel":

                            ProductListAdapter productAdapter4 = new ProductListAdapter(layoutModel);
                            listHolder.productRecycler.setVisibility(View.GONE);
                            listHolder.zoomRecycler.setVisibility(View.VISIBLE);
                            listHolder.titleText.setTypeface(listHolder.titleText.getTypeface(), Typeface.BOLD);
                            listHolder.zoomRecycler.setOrientation(com.yarolegovich.discretescrollview.a_2.HORIZONTAL);
                            listHolder.zoomRecycler.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
                            listHolder.zoomRecycler.setAdapter(productAdapter4);
                            // Items animate between positions in 150 ms.
                            listHolder.zoomRecycler.setItemTransitionTimeMillis(150);
                            listHolder.zoomRecycler.setItemTransformer(
                                    new com.yarolegovich.discretescrollview.a.c_2.a_2()
                                            .a(0.8f)
                                            .a());
                            listHolder.zoomRecycler.c(layoutModel.getSelected_postion());
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            listHolder.productRecycler.setLayoutParams(params);
                            listHolder.productAdapter = productAdapter4;
                            listHolder.dividerView.setVisibility(View.GONE);
                            listHolder.viewMoreLayout.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            lp3.setMargins(0, 0, 0, bottomMargin);
                            listHolder.contentLayout.setLayoutParams(lp3);

                            if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                listHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            } else {
                                listHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                            }

                            listHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Intent intent = new Intent(context, ProductActivity.class);
                                    intent.putExtra(getString(R.string.categorymodel), layoutModel.getCategoryModel());
                                    intent.putExtra(getString(R.string.title), layoutModel.getName());
                                    intent.putExtra("ID", layoutModel.getId());
                                    if (viewHolder.getItemViewType() == 8) {
                                        intent.putExtra("TAG", "LIMESPOT");
                                        LayoutModel lmodel = new LayoutModel();
                                        lmodel.setLimit(layoutModel.getLimit());
                                        lmodel.setType(layoutModel.getType());
                                        lmodel.setOriginalLimit(layoutModel.getOriginalLimit());
                                        lmodel.setId(layoutModel.getId());
                                        lmodel.setLayout_id(layoutModel.getLayout_id());
                                        lmodel.setName(layoutModel.getName());
                                        lmodel.setExtra_details(layoutModel.getExtra_details());
                                        lmodel.setCategoryModel(layoutModel.getCategoryModel());
                                        lmodel.setPosition(layoutModel.getPosition());
                                        lmodel.setTimer(layoutModel.getTimer());
                                        intent.putExtra("LIMESPOT", lmodel);
                                        intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));

                                    }
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                                }
                            });

                            bannerSections.put(String.valueOf(position), listHolder);

                            break;
                    }


                    // Three outcomes: an empty list shows the header view, a non-empty list hides
                    // the header and shows the content, and a null list leaves both unchanged
                    // unless caching is disabled, in which case both are shown.
                    if (layoutModel.getProductModel() != null) {
                        if (layoutModel.getProductModel().size() == 0) {
                            listHolder.headerView.setVisibility(View.VISIBLE);
                        } else {
                            listHolder.headerView.setVisibility(View.GONE);
                            listHolder.contentLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (layoutModel.isCache_disabled()) {
                        listHolder.headerView.setVisibility(View.VISIBLE);
                        listHolder.contentLayout.setVisibility(View.VISIBLE);
                    }
                    // The fetch starts on every bind of this section, so scrolling a section back
                    // into view starts its product request again. Type 19 loads its row directly
                    // and never shows the view-more control.
                    if (viewHolder.getItemViewType() == 8) {

                        queueLimespotRequest(layoutModel);
                    } else if (viewHolder.getItemViewType() == 19)
                    {
                        loadProductRow(layoutModel, listHolder);
                        listHolder.viewMoreLayout.setVisibility(View.GONE);
                    } else {
                        requestCollectionProducts(layoutModel);
                    }

                    break;
                case 4:
                    // Poster sections reuse the list holder but always hide view-more and request
                    // products through a separate call.
                    final ImageLoadListener posterCollectionHolder = (ImageLoadListener) viewHolder;



                    if (layoutModel.getLimit() == 0) {
                        posterCollectionHolder.contentLayout.setVisibility(View.GONE);

                        if (layoutModel.getPosition() == hiddenCount)
                            hiddenCount++;

                        break;
                    }

                    if (position == hiddenCount) {

                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) posterCollectionHolder.contentLayout.getLayoutParams();
                        int margin = (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                        lp.setMargins(margin, margin, margin, bottomMargin);
                        posterCollectionHolder.contentLayout.setLayoutParams(lp);

                    }
                    posterCollectionHolder.titleText.setText(layoutModel.getName());

                    posterCollectionHolder.viewMoreLayout.setVisibility(View.GONE);
                    // Layouts "1", "2" and "horizontal_scroll" share this adapter. The grid and
                    // carousel layouts create their own.
                    ProductListAdapter productAdapter1 = new ProductListAdapter(layoutModel);



                    switch (layoutModel.getLayout_id()) {
                        case "1":

                            GridLayoutManager mtLayoutManager = new GridLayoutManager(getActivity(), 2);
                            posterCollectionHolder.productRecycler.setLayoutManager(mtLayoutManager);
                            posterCollectionHolder.productRecycler.setHasFixedSize(true);
                            posterCollectionHolder.zoomRecycler.setVisibility(View.GONE);
                            posterCollectionHolder.productRecycler.setVisibility(View.VISIBLE);
                            posterCollectionHolder.viewAllText.setVisibility(View.GONE);
                            posterCollectionHolder.dividerView.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            posterCollectionHolder.productRecycler.setLayoutParams(layoutParams1);
                            RelativeLayout.LayoutParams lpGrid1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            lpGrid1.setMargins((int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, (int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), bottomMargin);
                            posterCollectionHolder.contentLayout.setLayoutParams(lpGrid1);
                            // The decoration flag is set on the model itself, so it stays set for
                            // later binds and for anything else that reads this model.
                            layoutModel.setIs_item_decorated(true);
                            posterCollectionHolder.productRecycler.setAdapter(productAdapter1);
                            posterCollectionHolder.productAdapter = productAdapter1;
                            bannerSections.put(String.valueOf(position), posterCollectionHolder);
                            break;

                        // Layout "2" changes no margins or params, so it keeps those from the
                        // holder's previous bind.
                        case "2":
                            posterCollectionHolder.zoomRecycler.setVisibility(View.GONE);
                            posterCollectionHolder.productRecycler.setVisibility(View.VISIBLE);

                            posterCollectionHolder.viewAllText.setVisibility(View.GONE);

                            GridLayoutManager linearLayoutManager = new GridLayoutManager(getActivity(), 1);
                            posterCollectionHolder.productRecycler.setLayoutManager(linearLayoutManager);
                            posterCollectionHolder.productRecycler.setHasFixedSize(true);


                            layoutModel.setIs_item_decorated(true);
                            posterCollectionHolder.productRecycler.setAdapter(productAdapter1);
                            posterCollectionHolder.productAdapter = productAdapter1;
                            bannerSections.put(String.valueOf(position), posterCollectionHolder);
                            break;

                        case "horizontal_grid":
                            posterCollectionHolder.zoomRecycler.setVisibility(View.GONE);
                            posterCollectionHolder.productRecycler.setVisibility(View.VISIBLE);
                            ProductListAdapter gridAdapter = new ProductListAdapter(layoutModel);
                            int span = layoutModel.getRowCount() > 1 ? layoutModel.getRowCount() : 1;
                            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, span, RecyclerView.HORIZONTAL, false);
                            posterCollectionHolder.productRecycler.setLayoutManager(gridLayoutManager);
                            posterCollectionHolder.productRecycler.setHasFixedSize(true);
                            posterCollectionHolder.productRecycler.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
                            posterCollectionHolder.productRecycler.setAdapter(gridAdapter);
                            posterCollectionHolder.viewAllText.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams gridRecyclerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            gridRecyclerParams.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_10), 0, (int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_10));
                            posterCollectionHolder.productRecycler.setLayoutParams(gridRecyclerParams);
                            posterCollectionHolder.titleText.setTypeface(posterCollectionHolder.titleText.getTypeface(), Typeface.BOLD);
                            posterCollectionHolder.productAdapter = gridAdapter;
                            posterCollectionHolder.dividerView.setVisibility(View.GONE);
                            posterCollectionHolder.viewMoreLayout.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams gridLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            gridLayoutParams.setMargins(0, 0, 0, bottomMargin);
                            posterCollectionHolder.contentLayout.setLayoutParams(gridLayoutParams);
                            if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                posterCollectionHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            } else {
                                posterCollectionHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                            }

                            bannerSections.put(String.valueOf(position), posterCollectionHolder);
                            break;

                        case "horizontal_scroll":
                            posterCollectionHolder.zoomRecycler.setVisibility(View.GONE);
                            posterCollectionHolder.productRecycler.setVisibility(View.VISIBLE);
                            LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                            posterCollectionHolder.productRecycler.setLayoutManager(linearLayoutManager1);
                            posterCollectionHolder.productRecycler.setHasFixedSize(true);
                            posterCollectionHolder.productRecycler.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);

                            posterCollectionHolder.viewAllText.setVisibility(View.GONE);
                            layoutModel.setIs_item_decorated(true);
                            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams2.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_10), 0, (int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_10));
                            posterCollectionHolder.productRecycler.setLayoutParams(layoutParams2);
                            posterCollectionHolder.productRecycler.setAdapter(productAdapter1);
                            posterCollectionHolder.productAdapter = productAdapter1;
                            posterCollectionHolder.dividerView.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            lp3.setMargins(0, 0, 0, bottomMargin);
                            posterCollectionHolder.contentLayout.setLayoutParams(lp3);
                            if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                posterCollectionHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            } else {
                                posterCollectionHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                            }


                            bannerSections.put(String.valueOf(position), posterCollectionHolder);

                            break;

                        case "horizontal_carousel":
                            ProductListAdapter carouselAdapter = new ProductListAdapter(layoutModel);
                            posterCollectionHolder.productRecycler.setVisibility(View.GONE);
                            posterCollectionHolder.zoomRecycler.setVisibility(View.VISIBLE);
                            posterCollectionHolder.viewAllText.setVisibility(View.GONE);
                            posterCollectionHolder.zoomRecycler.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
                            posterCollectionHolder.titleText.setTypeface(posterCollectionHolder.titleText.getTypeface(), Typeface.BOLD);
                            posterCollectionHolder.zoomRecycler.setOrientation(com.yarolegovich.discretescrollview.a_2.HORIZONTAL);
                            posterCollectionHolder.zoomRecycler.setAdapter(carouselAdapter);
                            posterCollectionHolder.zoomRecycler.setItemTransitionTimeMillis(150);
                            posterCollectionHolder.zoomRecycler.setItemTransformer(
                                    new com.yarolegovich.discretescrollview.a.c_2.a_2()
                                            .a(0.8f)
                                            .a());

                            RelativeLayout.LayoutParams gridRecyclerParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            gridRecyclerParams1.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_10), 0, (int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_10));
                            posterCollectionHolder.productRecycler.setLayoutParams(gridRecyclerParams1);
                            posterCollectionHolder.productAdapter = carouselAdapter;
                            posterCollectionHolder.dividerView.setVisibility(View.GONE);
                            posterCollectionHolder.viewMoreLayout.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams lp11 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            lp11.setMargins(0, 0, 0, bottomMargin);
                            posterCollectionHolder.contentLayout.setLayoutParams(lp11);
                            if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                posterCollectionHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            } else {
                                posterCollectionHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                            }


                            bannerSections.put(String.valueOf(position), posterCollectionHolder);
                            break;


                    }
                    // Unlike the list sections, a null product list here changes nothing, even
                    // when caching is disabled.
                    if (layoutModel.getProductModel() != null) {
                        if (layoutModel.getProductModel().size() == 0) {
                            posterCollectionHolder.headerView.setVisibility(View.VISIBLE);
                        } else {
                            posterCollectionHolder.headerView.setVisibility(View.GONE);
                            posterCollectionHolder.contentLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // Products are requested on every bind of a poster section.
                    requestProducts(layoutModel);

                    break;
                case 6:
                    final CollectionHolder cHolder = (CollectionHolder) viewHolder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color()))
                        cHolder.collectionsLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));


                    if (layoutModel.getLimit() == 0) {
                        cHolder.collectionsLayout.setVisibility(View.GONE);

                        if (layoutModel.getPosition() == hiddenCount)
                            hiddenCount++;

                        break;
                    }
                    // Type 6 gives the first visible section a top margin. Only non-"2" layouts
                    // also get the bottom margin.
                    if (position == hiddenCount) {

                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cHolder.collectionsLayout.getLayoutParams();
                        if (layoutModel.getLayout_id().equalsIgnoreCase("2"))
                            lp.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, 0);
                        else
                            lp.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, bottomMargin);
                        cHolder.collectionsLayout.setLayoutParams(lp);

                    }

                    showBanners(cHolder.collectionsLayout, layoutModel);
                    break;
                case 10:

                    final CollectionHolder cimageHolder = (CollectionHolder) viewHolder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color()))
                        cimageHolder.collectionsLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));

                    if (layoutModel.getLimit() == 0) {
                        cimageHolder.collectionsLayout.setVisibility(View.GONE);

                        if (layoutModel.getPosition() == hiddenCount)
                            hiddenCount++;

                        break;
                    }
                    // The first visible image section gets the standard margin above and below.
                    // Later ones get only the shared bottom margin.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cimageHolder.collectionsLayout.getLayoutParams();

                    if (position == hiddenCount)
                        lp.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                    else
                        lp.setMargins(0, 0, 0, bottomMargin);
                    cimageHolder.collectionsLayout.setLayoutParams(lp);
                    cimageHolder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                    // Views from an earlier bind are cleared first, so that rebinding does not
                    // stack a second set of images.
                    cimageHolder.collectionsLayout.removeAllViews();
                    addBannerImages(cimageHolder.collectionsLayout, layoutModel, true);
                    break;
                case 11:
                    // Any exception while building the web content is swallowed and leaves the
                    // section as far as it got.
                    try {
                        final CollectionHolder webLayoutHolder = (CollectionHolder) viewHolder;

                        if (layoutModel.getLimit() == 0) {
                            webLayoutHolder.collectionsLayout.setVisibility(View.GONE);

                            if (layoutModel.getPosition() == hiddenCount)
                                hiddenCount++;

                            // This break leaves the outer switch, so a hidden web section skips
                            // the rest of the bind.
                            break;
                        }
                        RelativeLayout.LayoutParams webLayoutParams = (RelativeLayout.LayoutParams) webLayoutHolder.collectionsLayout.getLayoutParams();
                        if (position == hiddenCount)
                            webLayoutParams.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, bottomMargin);
                        else
                            webLayoutParams.setMargins(0, 0, 0, bottomMargin);
                        webLayoutHolder.collectionsLayout.setLayoutParams(webLayoutParams);
                        webLayoutHolder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                        // Views from an earlier bind are cleared first, so that rebinding does not
                        // add a second web view.
                        webLayoutHolder.collectionsLayout.removeAllViews();
                        addWebViewToLayout(webLayoutHolder.collectionsLayout, layoutModel, false);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    break;
                case 14:
                    final CollectionHolder hHolder = (CollectionHolder) viewHolder;

                    if (layoutModel.getLimit() == 0) {
                        hHolder.collectionsLayout.setVisibility(View.GONE);

                        if (layoutModel.getPosition() == hiddenCount)
                            hiddenCount++;

                        break;
                    }
                    if (position == hiddenCount) {

                        RelativeLayout.LayoutParams hlp = (RelativeLayout.LayoutParams) hHolder.collectionsLayout.getLayoutParams();
                        // Layout "2" gets the margin on all four sides; others get it above and
                        // below only.
                        if (layoutModel.getLayout_id().equalsIgnoreCase("2"))
                            hlp.setMargins((int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                        else
                            hlp.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                        hHolder.collectionsLayout.setLayoutParams(hlp);

                    }
                    if (layoutModel.getLayout_id().equalsIgnoreCase("2"))
                        hHolder.collectionsLayout.setOrientation(LinearLayout.HORIZONTAL);
                    else
                        hHolder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                    // The background goes on the banner layout, with white when no colour is set.
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color()))
                        hHolder.bannerLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    else
                        hHolder.bannerLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                    // Orientation and margins are set before the section content is bound.
                    bindSection(hHolder, layoutModel);
                    break;
                case 16:

                    final CollectionHolder meHolder = (CollectionHolder) viewHolder;

                    if (layoutModel.getLimit() == 0) {
                        meHolder.collectionsLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == hiddenCount)
                            hiddenCount++;
                        break;
                    }
                    // Type 16 always gets the same bottom margin and no first-section treatment.
                    RelativeLayout.LayoutParams melp = (RelativeLayout.LayoutParams) meHolder.collectionsLayout.getLayoutParams();
                    melp.setMargins(0, 0, 0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                    meHolder.collectionsLayout.setLayoutParams(melp);
                    bindProductGrid(meHolder, layoutModel);


                    break;
                case 18:
                    try {

                        final CollectionHolder webViewHolder = (CollectionHolder) viewHolder;
                        // Without a network connection, nothing is loaded from the section URL.
                        // The list is populated with null instead.
                        if (networkHelper.isNetworkAvailable()) {
                            loadHomeLayout(layoutModel.getUrl(), position, webViewHolder);
                        } else {
                            populateRecyclerView(null);
                        }

                    } catch (Exception e) {

                    }

                    break;
                case 13:
                    final CollectionHolder tabholder = (CollectionHolder) viewHolder;
                    // Unlike the other types, a tab section with limit 0 stays visible and still
                    // binds its tab banner. It only advances the hidden count.
                    if (layoutModel.getLimit() == 0) {
                        if (layoutModel.getPosition() == hiddenCount)
                            hiddenCount++;
                    } else {
                        RelativeLayout.LayoutParams tabsLayoutParams = (RelativeLayout.LayoutParams) tabholder.collectionsLayout.getLayoutParams();
                        // The margins here are the reverse of the other types: the first visible
                        // section has no top margin and later ones do. The params object is
                        // changed in place without being set again.
                        if (position == hiddenCount)
                            tabsLayoutParams.setMargins(0, 0, 0, bottomMargin);
                        else
                            tabsLayoutParams.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, bottomMargin);

                    }
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color()))
                        tabholder.collectionsLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));

                    bindTabBanner(tabholder, layoutModel);
                    break;
                case 5:
                    final HorizontalHolder fHolder = (HorizontalHolder) viewHolder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color()))
                        fHolder.horizontalLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    // A limit of 0 advances the hidden count, but this section is not hidden and
                    // is still bound.
                    if (layoutModel.getLimit() == 0)
                        if (layoutModel.getPosition() == hiddenCount)
                            hiddenCount++;
                    // This is an exact, case-sensitive match on the id as stored, while other
                    // layout checks here ignore case.
                    if (layoutModel.getLayout_id().equals("horizantal_large"))
                        bindVerticalLayout(fHolder, layoutModel);
                    else
                        bindStaggeredLayout(fHolder, layoutModel);
                    break;

                default:
                    break;
            }

        }
    }

}
