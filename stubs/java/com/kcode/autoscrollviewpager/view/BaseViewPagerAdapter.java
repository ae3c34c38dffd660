/*
 * Stand-in for kcode AutoScrollViewPager's BaseViewPagerAdapter (not served), in the maker's form:
 * it pages the banners (BannerModel) of one home layout (LayoutModel), at most the layout's limit.
 * Each page is an ImageView showing the banner image (loaded with Picasso from getBanner_url());
 * loadImage is then called as a hook for callers that draw more; a tap reports the banner to the
 * click listener. Obfuscated names kept from the app's call sites: a() fills the pages from the
 * layout and starts the pager's auto-scroll; field b is the ViewPager the adapter is set on.
 */
package com.kcode.autoscrollviewpager.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.squareup.picasso.Picasso;
import java.util.ArrayList;
import java.util.List;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.LayoutModel;

public class BaseViewPagerAdapter extends PagerAdapter {

    public interface OnAutoViewPagerItemClickListener {
        void onItemClick(int position, BannerModel model);
    }

    /** The ViewPager this adapter is set on (set by AutoScrollViewPager.a). */
    public ViewPager b;

    private final Context context;
    private final LayoutModel layoutModel;
    private final OnAutoViewPagerItemClickListener listener;
    private final List<BannerModel> items = new ArrayList<>();
    AutoScrollViewPager owner;

    public BaseViewPagerAdapter(Context context, LayoutModel layoutModel, OnAutoViewPagerItemClickListener listener) {
        this.context = context;
        this.layoutModel = layoutModel;
        this.listener = listener;
    }

    /** Hook called after a page's ImageView got its banner; the adapter has loaded the image already. */
    public void loadImage(ImageView imageView, int position, BannerModel model) {
    }

    /** Fills the pages from the layout's banners and starts the owning pager's auto-scroll. */
    public void a() {
        items.clear();
        List<BannerModel> banners = layoutModel == null ? null : layoutModel.getList();
        if (banners != null) {
            int limit = layoutModel.getLimit();
            int n = limit > 0 ? Math.min(limit, banners.size()) : banners.size();
            for (int i = 0; i < n; i++) items.add(banners.get(i));
        }
        notifyDataSetChanged();
        if (owner != null) owner.startAutoScroll();
    }

    public BannerModel getItem(int position) {
        return items.isEmpty() ? null : items.get(position % items.size());
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final BannerModel model = getItem(position);
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (model != null) {
            String url = model.getBanner_url();
            if (!TextUtils.isEmpty(url)) {
                Picasso.with(container.getContext()).load(url).into(imageView);
            }
            imageView.setContentDescription(model.getBanner_name());
            imageView.setOnClickListener(v -> {
                if (listener != null) listener.onItemClick(position, model);
            });
            loadImage(imageView, position, model);
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
