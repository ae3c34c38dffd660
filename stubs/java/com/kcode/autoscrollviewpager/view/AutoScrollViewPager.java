/*
 * Stand-in for kcode AutoScrollViewPager (not served): a view holding a ViewPager that moves to the
 * next page on its own every interval (wrapping to the first page after the last), while attached
 * and not touched. Obfuscated name kept from the app's call sites: a(adapter, intervalMs) sets the
 * banner adapter and the interval (0 or less: no auto-scroll); the adapter's a() then starts it.
 */
package com.kcode.autoscrollviewpager.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class AutoScrollViewPager extends FrameLayout {

    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int intervalMs;
    private boolean running;
    private boolean touched;
    private boolean wasRunning;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            PagerAdapter adapter = viewPager.getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1 && !touched) {
                int next = (viewPager.getCurrentItem() + 1) % count;
                viewPager.setCurrentItem(next, next != 0);
            }
            handler.postDelayed(this, intervalMs);
        }
    };

    public AutoScrollViewPager(Context context) {
        this(context, null);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        viewPager.setId(generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /** Sets the banner adapter on the inner ViewPager (back at page 0) with the auto-scroll interval in ms. */
    public void a(BaseViewPagerAdapter adapter, int intervalMs) {
        stopAutoScroll();
        this.intervalMs = intervalMs;
        if (adapter != null) {
            adapter.b = viewPager;
            adapter.owner = this;
        }
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0, false);
    }

    public void startAutoScroll() {
        stopAutoScroll();
        if (intervalMs <= 0) return;
        running = true;
        handler.postDelayed(advance, intervalMs);
    }

    public void stopAutoScroll() {
        running = false;
        handler.removeCallbacks(advance);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touched = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touched = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (wasRunning) startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        wasRunning = running;
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
