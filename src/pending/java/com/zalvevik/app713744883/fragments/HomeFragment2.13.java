package com.zalvevik.app713744883.fragments;

import android.location.LocationListener;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.zalvevik.app713744883.R;
import com.kcode.autoscrollviewpager.view.AutoScrollViewPager;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import java.util.ArrayList;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.LayoutModel;

public class HomeFragment2 extends BaseFragment implements LocationListener {

    /**
     * This stays null until models are assigned. getItemCount treats null the same as an empty
     * list.
     */
    public ArrayList<LayoutModel> layoutModels = null;
    public boolean isEmpty = false;
    public boolean isRefreshing = false;
    private boolean hasLoaded = false;
    private HomeAdapter adapter;
    private RelativeLayout containerLayout;

    public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * This starts at 0 and is added ahead of the model count. Any nonzero value adds that many
         * rows even when no models are loaded.
         */
        private int columnCount = 0;

        @Override
        public int getItemCount() {
            // A null list and an empty list both count as no model rows, so only columnCount rows
            // remain. With columnCount 0 and three models, the count is 3.
            if (layoutModels != null && layoutModels.size() > 0)
                return columnCount + layoutModels.size();
            else
                return columnCount;
        }

        public class HorizontalHolder extends RecyclerView.ViewHolder {
            LinearLayout horizontalLayout;

            public HorizontalHolder(View itemView) {
                super(itemView);
                horizontalLayout = itemView.findViewById(R.id.home_staggered_view_horizontal_LinearLayout);
            }
        }

        public class EmptyHolder extends RecyclerView.ViewHolder {
            public EmptyHolder(View itemView) {
                super(itemView);
            }
        }

        public class BannerViewHolder extends RecyclerView.ViewHolder {
            AutoScrollViewPager pager;
            RelativeLayout bannerLayout;
            LinearLayout indicatorLayout;
            View bannerView;

            public BannerViewHolder(View v) {
                super(v);
                bannerView = v;
                pager = v.findViewById(R.id.pager);
                bannerLayout = v.findViewById(R.id.banner_main_relative_layout);
                indicatorLayout = v.findViewById(R.id.indicator);
            }
        }

        public class ImageLoadListener extends RecyclerView.ViewHolder {
            RecyclerView productRecycler;
            DiscreteScrollView zoomRecycler;
            TextView titleText;
            TextView viewAllText;
            RelativeLayout viewMoreLayout;
            RelativeLayout contentLayout;
            RelativeLayout titleLayout;
            DotProgressBar progressBar;
            ProductListAdapter productAdapter;
            ImageView arrowImage;
            TextView separatorText;

            public ImageLoadListener(View view) {
                super(view);
                productRecycler = view.findViewById(R.id.home_viewtype_collectionproduct_recylerview);
                zoomRecycler = view.findViewById(R.id.home_viewtype_collectionproduct_center_zoom_recylerview);
                titleText = view.findViewById(R.id.home_viewtype_collectionproduct_title_text);
                viewAllText = view.findViewById(R.id.home_viewtype_collectionproduct_view_all_text);
                viewMoreLayout = view.findViewById(R.id.thome_viewtype_collectionproduct_viewmore_RelativeLayout);
                titleLayout = view.findViewById(R.id.home_viewtype_collectionproduct_title_relativelayout);
                progressBar = view.findViewById(R.id.home_viewtype_collectionproduct_pb);
                contentLayout = view.findViewById(R.id.home_viewtype_collectionproduct_relativelayout);
                arrowImage = view.findViewById(R.id.home_viewtype_collectionproduct_arrow_imageView);
                // This reads the fragment's context while the holder is built, so the context must
                // already be set when the adapter creates holders.
                arrowImage.setColorFilter(ContextCompat.getColor(HomeFragment2.this.context.getApplicationContext(), R.color.register_button_color));
                separatorText = view.findViewById(R.id.view_top_seperator);
                // Some item layouts may not contain home_content_view. The exception is ignored so
                // the holder is still built without the resized container.
                try {
                    RelativeLayout mainLayout = view.findViewById(R.id.home_content_view);

                    // The width matches the parent and the height follows the content. FILL_PARENT
                    // has the same value as MATCH_PARENT.
                    RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    mainLayout.setLayoutParams(mainParams);
                } catch (Exception e) {
                }

            }

        }

        public class CollectionHolder extends RecyclerView.ViewHolder {
            LinearLayout indicatorLayout;
            LinearLayout collectionsLayout;
            TextView viewAllText;
            RelativeLayout viewAllLayout;
            RelativeLayout bannerLayout;

            public CollectionHolder(View view) {
                super(view);
                collectionsLayout = view.findViewById(R.id.home_screen_collections_LinearLayout);
                // The id is also used in BannerViewHolder. Each lookup searches only its own item
                // view, so the two holders do not share the view.
                indicatorLayout = view.findViewById(R.id.indicator);
                viewAllLayout = view.findViewById(R.id.view_all_layout);
                viewAllText = view.findViewById(R.id.txt_view_all);
                bannerLayout = view.findViewById(R.id.banner_main_relative_layout);

            }
        }

    }

    // Dispatches response messages by their "what" code
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 10:
                    handleWishlistResponse(message);
                    break;
                case 55:
                    handleCollectionResponse(message);
                    break;
                case 59:
                    handleProductsResponse(message);
                    break;

                // Any unlisted code falls through to the base Handler.
                default:
                    super.handleMessage(message);
            }
        }
    }
}
