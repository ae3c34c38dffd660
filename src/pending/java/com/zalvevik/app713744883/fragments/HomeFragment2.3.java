package com.zalvevik.app713744883.fragments;

import android.content.Context;
import android.location.LocationListener;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zalvevik.app713744883.R;
import java.util.ArrayList;
import privaza.android.baselib.ImageLoaderProvider;
import privaza.android.baselib.ResizeTransformation;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.LayoutModel;

/**
 * Home screen fragment that lays out banner and collection widgets from LayoutModel data and
 * handles service replies through a Messenger.
 */
public class HomeFragment2 extends BaseFragment implements LocationListener {

    private Context context;
    boolean isLoading = false;
    public boolean isRefreshing = false;
    public boolean isEmpty = false;
    public ArrayList<LayoutModel> layoutModels;
    private int containerHeight;
    int bottomMargin = 0;
    private boolean hasLoaded;
    private RelativeLayout rootLayout;

    /**
     * Service replies are delivered through this messenger and handled on the thread that created
     * the fragment.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());

    // Routes service replies to their handlers by message code.
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    handleWishlistResponse(msg);
                    break;
                case 55:
                    handleCollectionResponse(msg);
                    break;
                case 59:
                    handleProductsResponse(msg);
                    break;
                default:
                    // Codes other than these fall through to the default Handler behaviour.
                    super.handleMessage(msg);
                    break;
            }
        }
    }



    /**
     * Builds banner rows from a layout model. A model with child models is handled by recursing
     * into each child, so every child gets its own horizontal row. Only a leaf model with no
     * children builds views.
     */
    private void addBannerImages(LinearLayout containerLayout, LayoutModel layoutModel,
                                 boolean isAddingSingleWidget) {
        containerLayout.setVisibility(View.VISIBLE);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final int screenWidth = getResources().getDisplayMetrics().widthPixels;
        final com.f.b.t picasso = ImageLoaderProvider.get(getContext());
        if (layoutModel.getLayoutModels() != null && layoutModel.getLayoutModels().size() > 0) {
            for (int index = 0; index < layoutModel.getLayoutModels().size(); index++) {
                // Children are always added as rows (false), even when the parent call was adding
                // a single widget.
                addBannerImages(containerLayout, (LayoutModel) layoutModel.getLayoutModels().get(index), false);
            }
        } else {
            // Height per row is a quarter of the container, scaled by limit. For example,
            // containerHeight 800 gives 200, and limit 3 gives 600.
            int defaultHeight = containerHeight / 4;
            if (layoutModel.getLimit() > 0) {
                defaultHeight = defaultHeight * layoutModel.getLimit();
            }
            final int imageHeight = defaultHeight;
            LinearLayout linearLayout = new LinearLayout(hostContext);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            final ArrayList<BannerModel> bannerModels = layoutModel.getList();
            if (bannerModels != null && bannerModels.size() > 0) {
                // Each banner has weight 1 against a sum equal to the list size, so three banners
                // each take a third of the width. Banners skipped for an empty URL still count in
                // the sum and leave a gap.
                linearLayout.setWeightSum(bannerModels.size());
                for (int i = 0; i < bannerModels.size(); i++) {
                    final BannerModel bannerModel = bannerModels.get(i);
                    String bannerUrl = bannerModel.getBanner_url();
                    if (!TextUtils.isEmpty(bannerUrl)) {
                        View v = inflater.inflate(R.layout.shelf_image_layout, null);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.weight = 1;
                        v.setLayoutParams(layoutParams);
                        final ImageView errorView = v.findViewById(R.id.popular_offer_1);
                        // The tag holds the position in bannerModels, counting skipped banners,
                        // and the click handler reads it back.
                        v.setTag(i);
                        errorView.getLayoutParams().height = imageHeight;
                        // The match is exact and case-sensitive, so only "gif" takes this path,
                        // and this path has no retry step.
                        if (!TextUtils.isEmpty(bannerModel.getImage_type()) && bannerModel.getImage_type().equals("gif")) {
                            com.bumptech.glide.b_2.a(this)
                                    .a(bannerUrl)
                                    .c(30000)
                                    .b(R.drawable.icon_product_no_image)
                                    .a(com.bumptech.glide.load.b.j.e)
                                    .a(errorView);
                        } else {
                            // The first attempt is sized by imageHeight only. On failure it
                            // retries once with ResizeTransformation at screen width, and after a
                            // second failure it shows the no-image drawable.
                            picasso.a(bannerUrl)
                                    .a(0, imageHeight)
                                    .a(errorView, new com.f.b.e_2() {
                                        @Override
                                        public void onSuccess() {
                                        }

                                        @Override
                                        public void onError() {
                                            // The callback can arrive after the fragment is
                                            // detached. Without this check the retry would run
                                            // against a host it no longer belongs to.
                                            if (!isAdded()) {
                                                return;
                                            }
                                            picasso.a(bannerUrl)
                                                    .a(new ResizeTransformation(hostContext,
                                                            screenWidth, imageHeight))
                                                    .a(errorView, new com.f.b.e_2() {
                                                        @Override
                                                        public void onSuccess() {
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            errorView.setImageResource(R.drawable.icon_product_no_image);
                                                        }
                                                    });
                                        }
                                    });
                        }
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int index = 0;
                                try {
                                    // The tag was set from the loop index, so parsing normally
                                    // succeeds. If it fails, index stays 0.
                                    index = Integer.parseInt(v.getTag().toString());
                                } catch (Exception e) {
                                    // keep the first position when the tag is not a number
                                }
                                handleBannerClick(getString(R.string.tag_type_promo),
                                        bannerModel, index);
                            }
                        });
                        // In single-widget mode each banner goes straight into the container and
                        // the row is never attached.
                        if (isAddingSingleWidget) {
                            containerLayout.addView(v);
                        } else {
                            linearLayout.addView(v);
                        }
                    }
                }
                if (!isAddingSingleWidget) {
                    containerLayout.addView(linearLayout);
                }
            } else {
                // A leaf with no banners hides the whole container, including rows already added
                // by earlier siblings.
                containerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the container with one view per collection banner, up to limit. Unlike
     * addBannerImages, it clears the container first, so calling it again does not stack
     * duplicates.
     */
    private void addCollectionImages(LinearLayout containerLayout, LayoutModel layoutModel) {
        final ArrayList<BannerModel> bannerModels = layoutModel.getList();
        if (bannerModels != null && bannerModels.size() > 0) {
            containerLayout.setVisibility(View.VISIBLE);
            containerLayout.removeAllViews();
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final int screenWidth = getResources().getDisplayMetrics().widthPixels;
            final com.f.b.t picasso = ImageLoaderProvider.get(getContext());
            float weight = 0;

            if (layoutModel.getLimit() > 0) {
                // Each item gets an equal share of the width. For example, limit 4 gives 0.25
                // each. With limit 0 the loop never runs, so weight stays 0 unused.
                weight = 1 / (float) layoutModel.getLimit();
            }
            for (int i = 0; i < layoutModel.getLimit(); i++) {
                final BannerModel bannerModel = bannerModels.get(i);
                String bannerUrl = bannerModel.getBanner_url();
                if (!TextUtils.isEmpty(bannerUrl)) {
                    View v;
                    // Layout "2" uses the circle layout and shows the banner name under the image.
                    if( layoutModel.getLayout_id().equalsIgnoreCase("2")){
                        v = inflater.inflate(R.layout.home_page_new_collection_image_layout_for_circle, null);
                        TextView textView=v.findViewById(R.id.home_page_collection_image_layout_textView);
                        if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                            textView.setText(bannerModel.getBanner_name());
                            textView.setVisibility(View.VISIBLE);
                        }
                    }else{
                        v = inflater.inflate(R.layout.home_page_new_collection_image_layout, null);
                    }
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.weight = weight;
                    v.setLayoutParams(layoutParams);
                    final ImageView errorView = v.findViewById(R.id.popular_offer_1);
                    v.setTag(i);
                    // Layout "1" uses the container height minus the bottom margin dimension.
                    // Other layout ids keep the height the inflated layout sets.
                    int imageHeight = containerHeight - (int) hostContext.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                    if(layoutModel.getLayout_id().equalsIgnoreCase("1")){
                        errorView.getLayoutParams().height = imageHeight;
                    }else if(layoutModel.getLayout_id().equalsIgnoreCase("square")){
                        // A square tile is the screen width minus the margin on both sides. For
                        // example, 1080 - (16 + 16) = 1048.
                        imageHeight = screenWidth - ((int) hostContext.getResources().getDimension(R.dimen.home_layout_2_margin_bottom) +
                                (int) hostContext.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                        errorView.getLayoutParams().height = imageHeight;
                    }
                    if (!TextUtils.isEmpty(bannerModel.getImage_type()) && bannerModel.getImage_type().equals("gif")) {
                        com.bumptech.glide.b_2.a(this)
                                .a(bannerUrl)
                                .c(30000)
                                .b(R.drawable.icon_product_no_image)
                                .a(com.bumptech.glide.load.b.j.e)
                                .a(errorView);
                    } else {
                        // A copy is needed for the anonymous callback, because imageHeight may be
                        // reassigned above.
                        int finalImageHeight = imageHeight;
                        picasso.a(bannerUrl)
                                .a(0, imageHeight)
                                .a(errorView, new com.f.b.e_2() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError() {
                                        // The callback may run after the fragment has left its
                                        // host, so the retry is skipped then.
                                        if (!isAdded()) {
                                            return;
                                        }
                                        picasso.a(bannerUrl)
                                                .a(new ResizeTransformation(hostContext, screenWidth, finalImageHeight))
                                                .a(errorView, new com.f.b.e_2() {
                                                    @Override
                                                    public void onSuccess() {

                                                    }

                                                    @Override
                                                    public void onError() {
                                                        errorView.setImageResource(R.drawable.icon_product_no_image);
                                                    }
                                                });
                                    }
                                });
                    }
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int index = 0;
                            try {
                                index = Integer.parseInt(v.getTag().toString());
                            } catch (Exception e) {
                                // keep the first position when the tag is not a number
                            }
                            handleBannerClick(getString(R.string.tag_type_promo),
                                    bannerModel, index);
                        }
                    });
                    containerLayout.addView(v);
                }
            }
        } else {
            containerLayout.setVisibility(View.GONE);
        }
    }

}
