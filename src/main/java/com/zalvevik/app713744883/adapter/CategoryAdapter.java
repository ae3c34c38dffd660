/*
 * Renders a RecyclerView in one of two modes, chosen by the constructor. In layout mode each
 * LayoutModel row becomes a category row, a promo banner row or a list header, and the config and
 * theme models decide sizes, colors and visibility. In strip mode a plain list of categories
 * becomes a row of names with the selected one in bold. Every adapter override first checks
 * whether `categories` is non-null, and if so takes the strip path and returns early, so strip
 * state and layout state never mix. Taps on category rows go to AppInfoHelper, taps on banners go
 * through handleBannerClick, and strip taps go to the caller's listener.
 */
package com.zalvevik.app713744883.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.activities.MainActivityContainer;
import com.zalvevik.app713744883.activities.ProductActivity;
import com.zalvevik.app713744883.activities.ProductDetailsActivity;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.zalvevik.app713744883.checkout.browser.BrowserLauncher;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ecommerce.plobalapps.shopify.common.PAEventLogger;

import java.util.ArrayList;

import org.json.JSONObject;

import privaza.android.baselib.ImageLoaderProvider;
import privaza.android.baselib.ResizeTransformation;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ThemeModel;
import privaza.android.baselib.utils.DeviceConfig;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;

/**
 * View types used between getItemViewType, onCreateViewHolder and onBindViewHolder: 0 is a
 * standard category row, 1 a promo banner row, 2 a list header, 3 a compact category row with no
 * image or subtitle, and 4 a strip name.
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows in layout mode. The strip constructor sets it to an empty list rather than leaving it
     * null.
     */
    private ArrayList<LayoutModel> layoutModels;
    private Context context;
    /**
     * Chooses between the root and children thumbnail flags and image sizes for list-style
     * category rows.
     */
    private boolean isRoot;
    /**
     * Picasso loader for non-gif banner images. Gif banners go through Glide instead.
     */
    private Picasso imageLoader;
    /**
     * Read only on layout-mode paths. The strip constructor leaves it null, and every use comes
     * after the strip-mode early return.
     */
    private CategoryConfigModel categoryConfig;
    private String layoutId;
    private PAEventLogger eventLogger;
    /**
     * Defaults to "square" and is replaced by the config value when that is non-empty. Only the
     * value "circle" changes rendering, by wrapping bitmaps in circular drawables.
     */
    private String thumbnailType;
    /**
     * Half the screen width in pixels, for example 540 on a 1080-pixel-wide screen. It is the base
     * for grid image sizes and banner heights.
     */
    private int itemSize;
    /**
     * Passed through unchanged to AppInfoHelper when a category is opened.
     */
    private String sourceId;
    private DeviceConfig deviceConfig;

    /**
     * Layout-mode constructor. categoryConfig must be non-null, because its thumbnail type is read
     * here and its theme and flags are read on every bind. context is assigned first because the
     * logger, image loader and device config all read it.
     */
    public CategoryAdapter(Context context, ArrayList<LayoutModel> layoutModels, boolean isRoot, CategoryConfigModel categoryConfig, String layoutId, String sourceId) {
        this.context = context;
        this.layoutModels = layoutModels;
        this.categoryConfig = categoryConfig;
        this.isRoot = isRoot;
        this.layoutId = layoutId;
        this.sourceId = sourceId;
        eventLogger = PAEventLogger.getInstance(context);
        imageLoader = ImageLoaderProvider.getImageLoader(this.context);
        thumbnailType = "square";
        if (!TextUtils.isEmpty(categoryConfig.getThumbnail_type())) {
            thumbnailType = categoryConfig.getThumbnail_type();
        }
        deviceConfig = DeviceConfig.getInstance(context.getApplicationContext());
        // Integer division, so an odd width rounds down, for example 1081 gives 540.
        itemSize = (deviceConfig.getScreenWidth()) / 2;
    }

    // The category strip of ProductActivity: one name per category, the selected one in bold.
    private ArrayList<CategoryModel> categories;
    /**
     * Id of the bold strip entry, compared case-insensitively with each category id. When it is
     * null, no entry is bold. It is replaced on every strip tap.
     */
    private String selectedId;
    /**
     * Told about a strip tap with the row's current adapter position before the selection changes.
     */
    private privaza.android.baselib.listeners.ItemClickListener stripListener;

    /**
     * Strip-mode constructor. A non-null `categories` switches every override into strip mode.
     * layoutModels becomes an empty list. The fields used only by layout mode keep their default
     * values.
     */
    public CategoryAdapter(Context context, ArrayList<CategoryModel> categories, String selectedId,
                           privaza.android.baselib.listeners.ItemClickListener stripListener, boolean transparentBackground) {
        this.context = context;
        this.categories = categories;
        this.selectedId = selectedId;
        this.stripListener = stripListener;
        this.layoutModels = new ArrayList<>();
    }

    /**
     * The view type argument `i` is ignored in strip mode, since every strip row is the same
     * TextView.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (categories != null) {
            TextView name = new TextView(viewGroup.getContext());
            // Converts 12dp to pixels. For example, at density 2.0 this gives 24 px horizontal and
            // 12 px vertical padding.
            int padding = (int) (12 * viewGroup.getResources().getDisplayMetrics().density);
            name.setPadding(padding, padding / 2, padding, padding / 2);
            // ViewHolder is abstract, so an empty anonymous subclass just wraps the TextView.
            return new RecyclerView.ViewHolder(name) {
            };
        }

        // Cases 1 to 3 map to promo, list header and compact category rows. Type 0, the only other
        // type layout mode produces, takes the default branch.
        switch (i) {
            case 1:
                return new PromoViewHolder(LayoutInflater.from(viewGroup.getContext())
                        .inflate(com.zalvevik.app713744883.R.layout.home_viewtype_promobanner, null));
            case 2:
                return new ListHeaderViewHolder(LayoutInflater.from(viewGroup.getContext())
                        .inflate(com.zalvevik.app713744883.R.layout.list_group_recycle, null));
            case 3:
                return new CategoryViewHolder(LayoutInflater.from(viewGroup.getContext())
                        .inflate(com.zalvevik.app713744883.R.layout.category_viewtype_item_44, viewGroup, false));
            default:
                View view;
                // Grid layout takes precedence. Otherwise a "no_padding" thumbnail view type picks
                // the edge-to-edge image layout. Anything else gets the standard category row. All
                // three must expose the view ids CategoryViewHolder looks up.
                if (categoryConfig.getTheme_model().getLayout_type().equals("grid")) {
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(com.zalvevik.app713744883.R.layout.category_grid_item, viewGroup, false);
                } else if ((!TextUtils.isEmpty(categoryConfig.getThumbnail_view_type())) && categoryConfig.getThumbnail_view_type().equals("no_padding")) {
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(com.zalvevik.app713744883.R.layout.category_viewtype_category_no_padding_image, viewGroup, false);
                } else {
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(com.zalvevik.app713744883.R.layout.category_viewtype_category, viewGroup, false);

                }
                return new CategoryViewHolder(view);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Every strip row is the same kind, so strip mode reports a single type.
        if (categories != null) {
            return 4;
        }
        String type = layoutModels.get(position).getType();
        switch (type) {
            // Promo rows with layout id "1", "square" or "2" become banner rows. Any other promo
            // layout id falls through to the category rules below.
            case "promo":
                if (layoutModels.get(position).getLayout_id().equalsIgnoreCase("1")) {
                    return 1;
                } else if (layoutModels.get(position).getLayout_id().equalsIgnoreCase("square")
                        || layoutModels.get(position).getLayout_id().equalsIgnoreCase("2")) {
                    return 1;
                }
                // other promo layouts are handled like categories
            case "category":
                // With no layoutId, the row is a standard category row. A layoutId equal to the
                // category-3 or category-4 string resource selects the list header or compact row.
                // Any other value also gives a standard row.
                if (TextUtils.isEmpty(layoutId)) {
                    return 0;
                } else if (!TextUtils.isEmpty(layoutId) && layoutId.equalsIgnoreCase(context.getString(com.zalvevik.app713744883.R.string.layout_id_category_3))) {
                    return 2;
                } else if (!TextUtils.isEmpty(layoutId) && layoutId.equalsIgnoreCase(context.getString(com.zalvevik.app713744883.R.string.layout_id_category_4))) {
                    return 3;
                }
                return 0;
        }
        // Row types other than "promo" and "category" are bound as standard category rows.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Strip binding sets the text, the bold state and the tap handler, then returns before the
        // layout-mode code.
        if (categories != null) {
            final CategoryModel stripCategory = categories.get(position);
            TextView name = (TextView) viewHolder.itemView;
            // A null name becomes an empty string before HTML parsing, so the row shows nothing
            // instead of failing.
            name.setText(Html.fromHtml(stripCategory.getCategory_name() == null ? "" : stripCategory.getCategory_name()));
            boolean selected = selectedId != null && selectedId.equalsIgnoreCase(stripCategory.getCategory_id());
            name.setTypeface(null, selected ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
            name.setOnClickListener(v -> {
                // The position is read at tap time rather than captured at bind time, because rows
                // can move after binding. A tap while the position is pending (NO_POSITION) is
                // ignored.
                int at = viewHolder.getAdapterPosition();
                if (at == RecyclerView.NO_POSITION) {
                    return;
                }
                stripListener.onClicked(v, at);
                // The new selection is stored before notifyDataSetChanged, so the full rebind
                // turns the old entry normal and the tapped entry bold.
                selectedId = categories.get(at).getCategory_id();
                notifyDataSetChanged();
            });
            return;
        }
        // Any exception while binding a layout row is reported through ErrorReportTask instead of
        // crashing the list. The row may then stay partly bound.
        try {
            final LayoutModel layoutModel = layoutModels.get(position);
            CategoryModel categoryModel = layoutModel.getCategoryModel();

            switch (viewHolder.getItemViewType()) {
                // Standard and compact category rows share this binding. Type 3 differs only where
                // it forces the image and subtitle off further down.
                case 0:
                case 3:
                    final String mTitle = categoryModel.getCategory_name();
                    final String mId = categoryModel.getParent_id();


                    final AppInfoHelper appInfoHelper = AppInfoHelper.getInstance();
                    ImageView groupImageView = null;

                    final CategoryViewHolder categoryViewHolder = (CategoryViewHolder) viewHolder;
                    TextView subtitleTextView = categoryViewHolder.subtitleView;
                    TextView titleTextView = categoryViewHolder.titleView;
                    ImageView imageView = categoryViewHolder.imageView;
                    ConstraintLayout mainLayout = categoryViewHolder.mainLayout;
                    groupImageView = categoryViewHolder.groupImageView;
                    // Visibility is set on both paths because holders are recycled. A subtitle
                    // shown for one category would otherwise stay visible for the next.
                    if (categoryConfig.isShow_sub_title()) {
                        if (!TextUtils.isEmpty(categoryModel.getSub_title())) {
                            subtitleTextView.setVisibility(View.VISIBLE);
                            subtitleTextView.setText(categoryModel.getSub_title());
                        } else {
                            subtitleTextView.setVisibility(View.GONE);
                        }
                    } else {
                        subtitleTextView.setVisibility(View.GONE);
                    }

                    if (categoryConfig != null) {
                        // Each color string is parsed with Color.parseColor, such as "#FF0000". A
                        // bad value or a missing theme model skips the remaining color steps in
                        // this block, but colors already applied stay.
                        try {
                            ThemeModel themeModel = categoryConfig.getTheme_model();
                            if (!TextUtils.isEmpty(themeModel.getBg_color())) {
                                int colorFromServiceForBg = Color.parseColor(themeModel.getBg_color());
                                mainLayout.setBackgroundColor(colorFromServiceForBg);
                            }
                            if (!TextUtils.isEmpty(themeModel.getText_color())) {
                                int colorFromServiceForTxt = Color.parseColor(themeModel.getText_color());
                                titleTextView.setTextColor(colorFromServiceForTxt);
                            }
                            if (!TextUtils.isEmpty(themeModel.getSecondary_text_color())) {
                                int colorFromServiceForSubTxt = Color.parseColor(themeModel.getSecondary_text_color());
                                subtitleTextView.setTextColor(colorFromServiceForSubTxt);
                            }
                            if (!TextUtils.isEmpty(themeModel.getIcon_color())) {
                                int colorFromServiceForIcon = Color.parseColor(themeModel.getIcon_color());
                                groupImageView.setColorFilter(colorFromServiceForIcon);
                            }
                        } catch (Exception e) {

                        }
                        boolean enable = true;
                        int imageSize = 0;
                        // The grid sizing applies to standard rows only. A compact row takes the
                        // list branch even under a grid layout.
                        if (categoryConfig.getTheme_model().getLayout_type().equals("grid") && viewHolder.getItemViewType() != 3) {

                            // For example, with itemSize 540 and a top_margin_15 dimension of 30
                            // px, the image is 510 px square.
                            imageSize = (itemSize) - (int) context.getResources().getDimension(com.zalvevik.app713744883.R.dimen.top_margin_15);


                            // alternate the side margins for the left and right grid columns
                            if ((position + 1) % 2 == 0) {
                                // Odd positions (1, 3, …) are the right column and get the wider
                                // margin on the right. Even positions (0, 2, …) are the left
                                // column and get it on the left. This gives both outer edges the
                                // larger margin.
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.setMargins((int) context.getResources().getDimension(com.zalvevik.app713744883.R.dimen.top_margin_5),
                                        (int) context.getResources().getDimension(com.zalvevik.app713744883.R.dimen.top_margin_5),
                                        (int) context.getResources().getDimension(com.zalvevik.app713744883.R.dimen.top_margin_10),
                                        (int) context.getResources().getDimension(com.zalvevik.app713744883.R.dimen.top_margin_5));

                                mainLayout.setLayoutParams(layoutParams);
                            } else {
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.setMargins((int) context.getResources().getDimension(com.zalvevik.app713744883.R.dimen.top_margin_10),
                                        (int) context.getResources().getDimension(com.zalvevik.app713744883.R.dimen.top_margin_5),
                                        (int) context.getResources().getDimension(com.zalvevik.app713744883.R.dimen.top_margin_5),
                                        (int) context.getResources().getDimension(com.zalvevik.app713744883.R.dimen.top_margin_5));
                                mainLayout.setLayoutParams(layoutParams);
                            }

                            // Only counts above 1 fix the title's line count. A count of 0 or 1
                            // leaves the layout's own setting.
                            if (categoryConfig.getTitle_max_line_count() > 1) {
                                titleTextView.setLines(categoryConfig.getTitle_max_line_count());
                            }
                        } else {
                            // The list layout uses the top_margin_60 or top_margin_80 dimension at
                            // the root, and top_margin_50 or top_margin_70 for children. Which one
                            // depends on the "no_padding" thumbnail view type. Root and children
                            // also read separate show-thumbnail flags.
                            imageSize = (int) context.getResources().getDimension(com.zalvevik.app713744883.R.dimen.top_margin_60);
                            if ((!TextUtils.isEmpty(categoryConfig.getThumbnail_view_type())) && categoryConfig.getThumbnail_view_type().equals("no_padding")) {
                                imageSize = (int) context.getResources().getDimension(com.zalvevik.app713744883.R.dimen.top_margin_80);
                            }
                            if (isRoot) {
                                enable = categoryConfig.isShow_thumbnail_on_root();

                            } else {
                                enable = categoryConfig.isShow_thumbnail_on_children();
                                imageSize = (int) context.getResources().getDimension(com.zalvevik.app713744883.R.dimen.top_margin_50);
                                if ((!TextUtils.isEmpty(categoryConfig.getThumbnail_view_type())) && categoryConfig.getThumbnail_view_type().equals("no_padding")) {
                                    imageSize = (int) context.getResources().getDimension(com.zalvevik.app713744883.R.dimen.top_margin_70);
                                }
                            }
                        }
                        // Compact rows never show an image or subtitle, whatever the config says.
                        if (viewHolder.getItemViewType() == 3) {
                            enable = false;
                            subtitleTextView.setVisibility(View.GONE);
                        }
                        // Cancels any Glide load still pending from this holder's previous bind,
                        // so a late bitmap for another category cannot land in the recycled
                        // ImageView.
                        Glide.with(context).clear(categoryViewHolder.imageTarget);
                        categoryViewHolder.imageTarget = null;
                        if (enable) {

                            // Changing the existing layout params in place takes effect at the
                            // next layout pass.
                            imageView.getLayoutParams().width = imageSize;
                            imageView.getLayoutParams().height = imageSize;

                            ImageInfo imageInfo = categoryModel.getImageInfo();
                            if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getSrc())) {
                                // The image is loaded as a Bitmap into a custom target so it can
                                // be wrapped in a circular drawable when needed. The target is
                                // kept on the holder so the next bind can cancel it.
                                categoryViewHolder.imageTarget = Glide.with(context).asBitmap().load(imageInfo.getSrc()).placeholder(R.drawable.new_no_img).into(new CustomTarget<Bitmap>() {

                                    @Override
                                    public void onLoadStarted(Drawable placeholder) {
                                        super.onLoadStarted(placeholder);
                                        if (thumbnailType.equals("circle")) {
                                            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_no_img);
                                            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                                            roundedBitmapDrawable.setCircular(true);
                                            imageView.setImageDrawable(roundedBitmapDrawable);
                                        } else {
                                            imageView.setImageResource(R.drawable.new_no_img);
                                        }
                                    }


                                    @Override
                                    public void onLoadCleared(Drawable errorDrawable) {

                                    }

                                    @Override
                                    public void onResourceReady(Bitmap response,
                                                  Transition<? super Bitmap> transition) {
                                        if (thumbnailType.equals("circle")) {
                                            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), response);
                                            roundedBitmapDrawable.setCircular(true);
                                            imageView.setImageDrawable(roundedBitmapDrawable);
                                        } else {
                                            imageView.setImageBitmap(response);
                                        }

                                    }
                                });
                            } else {
                                // With no image source, the placeholder is shown directly and
                                // nothing is requested from the network.
                                if (thumbnailType.equals("circle")) {
                                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_no_img);
                                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                                    roundedBitmapDrawable.setCircular(true);
                                    imageView.setImageDrawable(roundedBitmapDrawable);
                                } else {
                                    imageView.setImageResource(R.drawable.new_no_img);
                                }

                            }
                        } else {
                            // A hidden image is not made visible again on a later bind of this
                            // holder.
                            imageView.setVisibility(View.GONE);

                        }
                    }

                    // Html.fromHtml lets HTML entities and tags in category names render as text.
                    if (categoryConfig.isShow_title()) {
                        titleTextView.setText(Html.fromHtml(mTitle));
                    } else {
                        titleTextView.setVisibility(View.GONE);
                    }
                    ThemeModel theme_Model = categoryModel.getTheme_model();
                    // The category's own text color is set after the config text color, so it
                    // wins. Like the config colors it is in a local try, so a bad value here is
                    // skipped and the click listener below is still set.
                    if (theme_Model != null && (!TextUtils.isEmpty(theme_Model.getText_color()))) {
                        try {
                            int txtColor = Color.parseColor(theme_Model.getText_color());
                            categoryViewHolder.titleView.setTextColor(txtColor);
                        } catch (IllegalArgumentException e) {

                        }
                    }
                    // Each bind replaces the holder's listener. The listener captures this bind's
                    // categoryModel, so a recycled holder opens the category it currently shows.
                    categoryViewHolder.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position, boolean isLongClick) {
                            AppLogger.log("CtgPg-RecyclerviewAdapterCategory-setClickListener-name-" + categoryModel.getCategory_name());
                            // When subcategories are shown on the product list, the sibling list
                            // holds every "category" row whose category type matches the category
                            // string resource. This can include the tapped category itself. Promo
                            // rows are left out.
                            if (categoryConfig.isIs_Subcategories_on_plp()) {
                                ArrayList<CategoryModel> childList = new ArrayList<>();
                                for (int i = 0; i < layoutModels.size(); i++) {
                                    LayoutModel layoutModel = layoutModels.get(i);
                                    String type = layoutModel.getType();
                                    switch (type) {
                                        case "category":
                                            if (layoutModel.getCategoryModel().getCategoryType().equalsIgnoreCase(context.getString(com.zalvevik.app713744883.R.string.category))) {
                                                childList.add(layoutModel.getCategoryModel());
                                            }
                                    }
                                }
                                appInfoHelper.openCategoryWithChildren(context, categoryModel, categoryConfig, layoutId, "", sourceId, childList);
                            } else {
                                appInfoHelper.openCategory(context, categoryModel, categoryConfig, layoutId, "", sourceId);
                            }
                        }
                    });
                    break;

                // Banner row. The limit is the number of banners to show, and 0 hides the whole
                // row.
                case 1:
                    final PromoViewHolder promoViewHolder = (PromoViewHolder) viewHolder;
                    LinearLayout layout = promoViewHolder.collectionsLayout;

                    /* hide the promo row when its limit is 0 */
                    if ((layoutModels.get(position).getLimit()) == 0) {
                        layout.setVisibility(View.GONE);
                    } else {

                        // Layout "2" lays banners side by side. Layouts "1" and "square" stack
                        // them.
                        if (layoutModels.get(position).getLayout_id().equalsIgnoreCase("2")) {
                            layout.setOrientation(LinearLayout.HORIZONTAL);

                        } else {
                            layout.setOrientation(LinearLayout.VERTICAL);
                        }

                        bindPromoBanners(layout, layoutModels.get(position));
                    }
                    break;
                // A list header opens its category directly and never builds a sibling list,
                // whatever the subcategories flag says.
                case 2:
                    final String listHeader = categoryModel.getCategory_name();

                    final AppInfoHelper appInfo = AppInfoHelper.getInstance();

                    final ListHeaderViewHolder listHeaderViewHolder = (ListHeaderViewHolder) viewHolder;
                    listHeaderViewHolder.headerView.setText(Html.fromHtml(listHeader));

                    listHeaderViewHolder.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position, boolean isLongClick) {
                            AppLogger.log("CtgPg-RecyclerviewAdapterCategory-setClickListener-name-" + categoryModel.getCategory_name());
                            appInfo.openCategory(context, categoryModel, categoryConfig, layoutId, "", sourceId);
                        }
                    });

                    break;


            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_SUBTYPE, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public int getItemCount() {
        // In strip mode the count comes from the category list and layoutModels is ignored.
        return categories != null ? categories.size() : layoutModels.size();
    }

    /**
     * The same view ids are looked up in all four category layouts. The holder is itself the click
     * listener for the whole row and forwards taps to the OnItemClickListener set on the latest
     * bind.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView;
        private TextView subtitleView;
        private OnItemClickListener clickListener;
        private ConstraintLayout mainLayout;
        private ImageView imageView;
        private ImageView groupImageView;
        /**
         * Glide target of the most recent image load for this holder, or null. The next bind
         * clears it.
         */
        private CustomTarget<Bitmap> imageTarget;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(com.zalvevik.app713744883.R.id.viewtype_category_title_textview);
            subtitleView = (TextView) itemView.findViewById(com.zalvevik.app713744883.R.id.viewtype_category_sub_title_textview);
            mainLayout = itemView.findViewById(com.zalvevik.app713744883.R.id.viewtype_category_main_relativeLayout);
            groupImageView = (ImageView) itemView.findViewById(com.zalvevik.app713744883.R.id.viewtype_category_title_group_imageView);
            imageView = (ImageView) itemView.findViewById(com.zalvevik.app713744883.R.id.viewtype_category_imageView);
            itemView.setOnClickListener(this);
        }


        public void setOnItemClickListener(OnItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View view) {
            // Forwards the tap with the holder's position and isLongClick always false. A tap
            // before any bind is ignored.
            if (clickListener != null) clickListener
                    .onItemClick(view, getPosition(), false);
        }
    }

    public class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView headerView;
        private TextView shadowView;
        private OnItemClickListener clickListener;


        /**
         * Registers the whole header row as clickable. Taps reach the listener that
         * onBindViewHolder sets.
         */
        public ListHeaderViewHolder(View itemView) {
            super(itemView);
            headerView = (TextView) itemView.findViewById(R.id.txtListHeader);
            shadowView = (TextView) itemView.findViewById(R.id.textview_shadow);
            itemView.setOnClickListener(this);
        }


        public void setOnItemClickListener(OnItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) clickListener
                    .onItemClick(view, getPosition(), false);
        }
    }

    /**
     * The holders in this adapter only ever pass false for isLongClick.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, boolean isLongClick);
    }

    /**
     * collectionsLayout is the container that bindPromoBanners refills with one child view per
     * banner.
     */
    public class PromoViewHolder extends RecyclerView.ViewHolder {

        LinearLayout collectionsLayout;

        public PromoViewHolder(View itemView) {
            super(itemView);
            collectionsLayout = (LinearLayout) itemView.findViewById(com.zalvevik.app713744883.R.id.home_screen_collections_LinearLayout);
        }
    }

    /**
     * Fills the promo container with up to `limit` banners, each with its own image load and tap
     * handler. A null or empty banner list hides the container and adds nothing.
     */
    private void bindPromoBanners(LinearLayout linearLayout, LayoutModel layoutModel) {

        final ArrayList<BannerModel> bannerList = layoutModel.getList();
        if (bannerList != null && bannerList.size() > 0) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.GONE);
            return;
        }

        // The container is reused when its holder is recycled, so old banner views are removed
        // before new ones are added.
        linearLayout.removeAllViews();
        final LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        float limitWeight = 0.0f;
        if (layoutModel.getLimit() > 0) {
            // Float division gives each banner an equal share, for example limit 4 gives a weight
            // of 0.25. The check skips dividing by zero. With limit 0 the loop below does not run
            // either.
            limitWeight = (float) 1 / layoutModel.getLimit();
        }
        // The loop stops at whichever is smaller, the limit or the list size. Banners with an
        // empty URL are skipped without a view, so the index tags on the views added can skip
        // numbers.
        for (int i = 0; i < layoutModel.getLimit() && i < bannerList.size(); i++) {
            final View view;
            final BannerModel bannerModel = bannerList.get(i);
            final String imageUrl = bannerModel.getBanner_url();
            if (!TextUtils.isEmpty(imageUrl)) {

                if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                    view = inflater.inflate(com.zalvevik.app713744883.R.layout.home_page_new_collection_image_layout_for_circle, null);
                } else {
                    view = inflater.inflate(com.zalvevik.app713744883.R.layout.home_page_new_collection_image_layout, null);
                }
                final ImageView image = (ImageView) view.findViewById(com.zalvevik.app713744883.R.id.popular_offer_1);
                final TextView text = (TextView) view.findViewById(com.zalvevik.app713744883.R.id.home_page_collection_image_layout_textView);
                // Only the side-by-side layout shows banner names under the images.
                if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                    text.setText(bannerModel.getBanner_name());
                    text.setVisibility(View.VISIBLE);
                }

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                layoutParams.weight = limitWeight;
                view.setLayoutParams(layoutParams);

                // The banner index is stored on the view so the tap handler can read it back for
                // analytics.
                view.setTag(i);

                // Default height is itemSize minus the bottom-margin dimension, for example 540 −
                // 20 = 520 px.
                int height = (itemSize) - ((int)
                        context.getResources()
                                .getDimension(com.zalvevik.app713744883.R.dimen.home_layout_2_margin_bottom));

                // For the category-4 layout, the image area gets a white background and a bottom
                // margin, and the image takes the full itemSize height.
                if ((!TextUtils.isEmpty(layoutId) && layoutId.equalsIgnoreCase(context.getString(com.zalvevik.app713744883.R.string.layout_id_category_4)))) {
                    RelativeLayout imageLayout = view.findViewById(com.zalvevik.app713744883.R.id.home_page_collection_image_RelativeLayout);
                    imageLayout.setBackgroundColor(ContextCompat.getColor(context, com.zalvevik.app713744883.R.color.white));
                    RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) imageLayout.getLayoutParams();
                    layoutParams1.setMargins(0, 0, 0, (int)
                            context.getResources()
                                    .getDimension(com.zalvevik.app713744883.R.dimen.home_layout_2_margin_bottom));
                    height = itemSize;

                }
                // Layout "1" uses the height computed above. Layout "square" uses the screen width
                // minus two bottom margins, for example 1080 − 40 = 1040 px. Layout "2" keeps the
                // height from its XML.
                if (layoutModel.getLayout_id().equalsIgnoreCase("1")) {
                    image.getLayoutParams().height = height;
                } else if (layoutModel.getLayout_id().equalsIgnoreCase("square")) {
                    height = (screenWidth - ((int)
                            context.getResources()
                                    .getDimension(com.zalvevik.app713744883.R.dimen.home_layout_2_margin_bottom) +
                            (int) context.getResources()
                                    .getDimension(com.zalvevik.app713744883.R.dimen.home_layout_2_margin_bottom)));
                    image.getLayoutParams().height = height;
                }

                final int finalHeight = height;
                // Gif banners go through Glide, with a 30-second timeout, an error image and
                // automatic disk caching. All other banners go through Picasso.
                if (!TextUtils.isEmpty(bannerModel.getImage_type()) && bannerModel.getImage_type().equals("gif")) {
                    Glide.with(context).load(imageUrl).timeout(30000).error( R.drawable.icon_product_no_image).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(image);
                } else {
                    // A resize width of 0 tells Picasso to scale to the height and keep the aspect
                    // ratio.
                    imageLoader.load(imageUrl).resize(0, finalHeight).into(image, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // retry with a resizing transformation before falling back to the placeholder
                            try {
                                // The retry is built from the full screen width and the same
                                // height. A second failure shows the no-image icon. An exception
                                // from building the retry leaves the image as it is.
                                imageLoader.load(imageUrl).transform(new ResizeTransformation(context, screenWidth, finalHeight)).into(image, new Callback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError() {
                                        image.setImageResource(R.drawable.icon_product_no_image);
                                    }
                                });
                            } catch (Exception e) {

                            }
                        }
                    });
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = 0;
                        try {
                            // A tag that cannot be read as an int falls back to position 0.
                            position = Integer.parseInt(v.getTag().toString());
                        } catch (Exception e) {

                        }
                        handleBannerClick(context.getString(com.zalvevik.app713744883.R.string.tag_type_promo), bannerModel, position);
                    }
                });
                linearLayout.addView(view);
            }

        }
    }


    /**
     * Chooses a destination by comparing the banner type, case-insensitively, with string
     * resources. Analytics are sent after any branch, including a type that matches none, as long
     * as nothing threw first. Any failure, such as a JSON or launch error, is reported instead of
     * thrown.
     */
    private void handleBannerClick(String TAG, BannerModel bannerModel, int position) {

        try {
            AppInfoHelper appInfoHelper = AppInfoHelper.getInstance();
            if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(com.zalvevik.app713744883.R.string.webview))) {
                // A URL that is the literal text "null" is treated as missing, so no screen opens.
                if (!TextUtils.isEmpty(bannerModel.getWeb_url()) && !bannerModel.getWeb_url().equalsIgnoreCase("null")) {

                    // Builds the feature details in this shape: feature_name, the fixed
                    // container_id, app_details, and elements_json holding webview_url.
                    // MainActivityContainer receives it as a string extra.
                    JSONObject relJsonObject = new JSONObject();
                    if(!TextUtils.isEmpty(bannerModel.getBanner_name())) {
                        relJsonObject.put("feature_name", bannerModel.getBanner_name());
                    }else {
                        // An empty banner name is sent as a single space rather than left out.
                        relJsonObject.put("feature_name", " ");
                    }
                    relJsonObject.put("container_id", "4");
                    relJsonObject.put("app_details", appInfoHelper.getAppDetails(context));

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("webview_url", bannerModel.getWeb_url());

                    relJsonObject.put("elements_json", jsonObject);

                    Intent intent = new Intent(context, MainActivityContainer.class);
                    intent.putExtra("feature_details", relJsonObject.toString());
                    context.startActivity(intent);
                }
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(com.zalvevik.app713744883.R.string.external_webview))) {
                if (!TextUtils.isEmpty(bannerModel.getWeb_url()) && !bannerModel.getWeb_url().equalsIgnoreCase("null")) {

                    // Opens the URL in a Custom Tab with the app's primary color, a title, a
                    // back-arrow close icon and the default share item.
                    Uri webPage = Uri.parse(bannerModel.getWeb_url());
                    androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                    builder.setToolbarColor(deviceConfig.getPrimaryColor());
                    builder.setShowTitle(true);
                    Bitmap backArrowImage = BitmapFactory.decodeResource(context.getResources(), com.zalvevik.app713744883.R.drawable.back_arrow);
                    builder.setCloseButtonIcon(backArrowImage);
                    builder.addDefaultShareMenuItem();
                    androidx.browser.customtabs.CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(context, webPage);
                }
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(com.zalvevik.app713744883.R.string.product))) {

                // Product banners pass the URL from AppInfoHelper under "TAG" and a fixed ID of 0.
                Intent intents = new Intent(context, ProductDetailsActivity.class);
                String urlToHit = appInfoHelper.getProductUrl(bannerModel);
                intents.putExtra("TAG", urlToHit);
                intents.putExtra("ID", 0);
                context.startActivity(intents);

            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(com.zalvevik.app713744883.R.string.category))) {

                // Category banners open ProductActivity with the banner id, the banner name as
                // title, and the banner's category model.
                Intent intent = null;
                intent = new Intent(context, ProductActivity.class);
                intent.putExtra("ID", bannerModel.getBanner_id());
                intent.putExtra(context.getString(com.zalvevik.app713744883.R.string.title), bannerModel.getBanner_name());
                intent.putExtra(context.getString(com.zalvevik.app713744883.R.string.categorymodel), bannerModel.getCategoryModel());
                context.startActivity(intent);

            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(com.zalvevik.app713744883.R.string.sub_categories))
                    || bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(com.zalvevik.app713744883.R.string.all_products))) {
                // Sub-category and all-products banners open ProductActivity with the same three
                // extras as category banners.
                Intent intent = null;
                intent = new Intent(context, ProductActivity.class);
                intent.putExtra("ID", bannerModel.getBanner_id());
                intent.putExtra(context.getString(com.zalvevik.app713744883.R.string.title), bannerModel.getBanner_name());
                intent.putExtra(context.getString(com.zalvevik.app713744883.R.string.categorymodel), bannerModel.getCategoryModel());
                context.startActivity(intent);

            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(com.zalvevik.app713744883.R.string.browser))) {
                // Browser banners pass the web URL as it is, without the empty or "null" checks
                // used by the two webview types.
                BrowserLauncher.openUrl(context, bannerModel.getWeb_url());
            }
            // Uses the promo tag and the banner's index within its row.
            eventLogger.sendBannerPromoAnalytics(context, TAG, bannerModel, position);
        } catch (Exception e) {
            new ErrorReportTask(context, e, ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_SUBTYPE, getClass().getSimpleName()).execute();
        }

    }


}
