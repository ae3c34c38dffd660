/*
 * Stand-in for ViewPagerIndicator's CirclePageIndicator (com.viewpagerindicator:library, only served
 * as an apklib): a row of dots, one per page of a ViewPager, the current one filled. The current
 * page is the public field `a`, the name the app's code reads it under. With snap on, the fill jumps
 * to a page when it is selected; with snap off, it follows the scroll.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /** The current page. */
    public int a;

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private boolean snap;
    private ViewPager viewPager;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    private int snapPage;
    private int scrollPage;
    private float pageOffset;
    private PagerAdapter observedAdapter;

    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attrs are only passed to View, so the indicator's own layout attributes (radius,
     * colours, snap) are not read and every instance starts from these values;
     * ViewPagerIndicator's CirclePageIndicator reads them from the layout's styled attributes.
     */
    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(0x00000000);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xFFDDDDDD);
        strokePaint.setStrokeWidth(density);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFFFFFFF);
    }

    /**
     * This stub accepts a pager that has no adapter and also follows later adapter swaps, unlike
     * ViewPagerIndicator, which throws IllegalStateException when the pager has no adapter.
     */
    public void setViewPager(ViewPager view) {
        if (viewPager == view) return;
        if (viewPager != null) viewPager.removeOnPageChangeListener(this);
        viewPager = view;
        if (view != null) {
            view.addOnPageChangeListener(this);
            observeAdapter(view.getAdapter());
            view.addOnAdapterChangeListener((pager, oldAdapter, newAdapter) -> {
                observeAdapter(newAdapter);
                requestLayout();
                invalidate();
            });
            a = view.getCurrentItem();
            snapPage = a;
            scrollPage = a;
        }
        requestLayout();
        invalidate();
    }

    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    /**
     * With no pager bound, this stub still moves the fill to the given page, unlike
     * ViewPagerIndicator, which throws IllegalStateException in that case.
     */
    public void setCurrentItem(int item) {
        if (viewPager != null) viewPager.setCurrentItem(item);
        a = item;
        snapPage = item;
        scrollPage = item;
        invalidate();
    }

    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    private void observeAdapter(PagerAdapter adapter) {
        if (observedAdapter == adapter) return;
        if (observedAdapter != null) observedAdapter.unregisterDataSetObserver(adapterObserver);
        observedAdapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(adapterObserver);
    }

    private int pageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) return 0;
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0) return;
        float step = radius * 3;
        float rowWidth = (count - 1) * step + 2 * radius;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f + radius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float pageRadius = strokePaint.getStrokeWidth() > 0 ? radius - strokePaint.getStrokeWidth() / 2f : radius;
        for (int i = 0; i < count; i++) {
            float cx = left + i * step;
            if (pagePaint.getAlpha() > 0) canvas.drawCircle(cx, cy, pageRadius, pagePaint);
            if (pageRadius != radius) canvas.drawCircle(cx, cy, radius, strokePaint);
        }
        float filled = snap ? Math.min(snapPage, count - 1) : Math.min(scrollPage + pageOffset, count - 1);
        canvas.drawCircle(left + filled * step, cy, radius, fillPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        int wanted = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + 2 * radius * count + (count > 0 ? (count - 1) * radius : 0) + 1);
        int wantedHeight = (int) Math.ceil(2 * radius + getPaddingTop() + getPaddingBottom() + 1);
        setMeasuredDimension(resolveSize(wanted, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        a = position;
        if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
            snapPage = position;
            scrollPage = position;
            pageOffset = 0;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (state == ViewPager.SCROLL_STATE_IDLE && viewPager != null) {
            a = viewPager.getCurrentItem();
            snapPage = a;
            scrollPage = a;
            pageOffset = 0;
            invalidate();
        }
    }
}
