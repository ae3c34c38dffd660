/*
 * Keeps a horizontal strip of tab views in step with a ViewPager. setViewPager swaps the
 * page-change listener and the adapter's data-set observer, and populateTabStrip rebuilds the tabs
 * from the adapter's count and titles. Page changes from swipes or tab taps return through the
 * page listener, which restyles the tabs and scrolls the chosen one toward the centre. The inner
 * TabStrip draws the divider lines between tab views on its own canvas.
 */
package com.zalvevik.app713744883.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalvevik.app713744883.FeatureRegistry;
import com.zalvevik.app713744883.R;

/**
 * The tab bar of the tab menu (MainMenuTypeThree): one tab per page of a ViewPager, titled with
 * the adapter's page title. Each tab is a RelativeLayout holding the title and a hidden count
 * badge (R.id.txt_cart_count) that the menu fills for the cart and notification tabs. A tap on a
 * tab selects its page; the tab of the current page is drawn in the theme color. The strip is
 * rebuilt when the adapter's data set changes.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Kept so the same adapter can be unregistered later, even if the pager's adapter has changed
     * since.
     */
    private PagerAdapter observedAdapter;
    /**
     * On notifyDataSetChanged every tab, with any badge state set on it, is thrown away and built
     * anew.
     */
    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populateTabStrip();
        }
    };

    /**
     * Tab clicks only call setCurrentItem and land here too, so selection styling and scrolling
     * live in one place.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updateSelection(position);
            scrollToTab(position);
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // The strip is then at least as wide as the scroll view, so the weight-1 tabs split that
        // width equally.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The colors of the dividers between tabs, cycled over the tabs. */
    public void setDividerColors(int... colors) {
        // The array is used as given; null or empty draws no dividers.
        tabStrip.dividerColors = colors;
        tabStrip.invalidate();
    }

    /** The row holding the tab views, child i being the tab of page i. */
    public LinearLayout getTabStripView() {
        return tabStrip;
    }

    /** Shows one tab per page of the pager and follows its page changes. */
    public void setViewPager(ViewPager pager) {
        // The old adapter and pager are detached first so a previous pager no longer drives this
        // layout.
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(adapterObserver);
            observedAdapter = null;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        if (pager != null) {
            // Removing before adding avoids a double registration when the same pager is set
            // again.
            pager.removeOnPageChangeListener(pageListener);
            pager.addOnPageChangeListener(pageListener);
            observedAdapter = pager.getAdapter();
            if (observedAdapter != null) {
                observedAdapter.registerDataSetObserver(adapterObserver);
            }
        }
        // Also runs for a null pager, which just clears the strip.
        populateTabStrip();
    }

    private void populateTabStrip() {
        // Clearing first keeps the child count equal to adapter.getCount() after each rebuild.
        tabStrip.removeAllViews();
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            View tab = createTabView(title == null ? "" : title);
            final int position = i;
            // position is captured per tab, so each tab selects its own page.
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            tabStrip.addView(tab, params);
        }
        // A rebuild fires no page-change event, so the current page's tab is styled here.
        updateSelection(viewPager.getCurrentItem());
    }

    /** A tab: the title centred, with the count badge at its top end. */
    private RelativeLayout createTabView(CharSequence title) {
        Context context = getContext();
        RelativeLayout tab = new RelativeLayout(context);
        int padding = dp(8);
        // Vertical padding is half the horizontal, e.g. 8dp at the sides and 4dp at top and
        // bottom.
        tab.setPadding(padding, padding / 2, padding, padding / 2);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleView.setMaxLines(2);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The title must stay the first child, because updateSelection reads child 0 as the title.
        tab.addView(titleView, titleParams);

        TextView badge = new TextView(context);
        // Every tab's badge has the same id, so it has to be looked up inside one tab view rather
        // than from a wider parent.
        badge.setId(R.id.txt_cart_count);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setGravity(Gravity.CENTER);
        badge.setMinWidth(dp(16));
        badge.setPadding(dp(3), 0, dp(3), 0);
        GradientDrawable badgeBackground = new GradientDrawable();
        badgeBackground.setCornerRadius(dp(8));
        badgeBackground.setColor(Color.RED);
        badge.setBackground(badgeBackground);
        // Starts GONE, taking no space until something makes it visible.
        badge.setVisibility(View.GONE);
        RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        badgeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        badgeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        tab.addView(badge, badgeParams);
        return tab;
    }

    private void updateSelection(int selected) {
        int themeColor = FeatureRegistry.getThemeColor();
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            tab.setSelected(i == selected);
            // Children not built by createTabView get only the selected state, not the color and
            // typeface.
            if (tab instanceof RelativeLayout && ((RelativeLayout) tab).getChildAt(0) instanceof TextView) {
                TextView title = (TextView) ((RelativeLayout) tab).getChildAt(0);
                // A position outside the children's range leaves every tab gray and normal.
                title.setTextColor(i == selected ? themeColor : Color.GRAY);
                title.setTypeface(null, i == selected ? Typeface.BOLD : Typeface.NORMAL);
            }
        }
    }

    private void scrollToTab(int position) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // Centres the tab, e.g. a 200px-wide scroll view and a 100px tab at left 300 scroll to
            // 300 − 50 = 250.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    private int dp(int value) {
        // Converts dp to pixels with the display density, truncated to an int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** The row of tabs; draws the dividers between them. */
    private static final class TabStrip extends LinearLayout {
        private final Paint dividerPaint = new Paint();
        /**
         * Defaults to one transparent color, so no visible dividers until setDividerColors is
         * called.
         */
        int[] dividerColors = {Color.TRANSPARENT};

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            // LinearLayout skips onDraw by default; without this the dividers would never be
            // drawn.
            setWillNotDraw(false);
            dividerPaint.setStrokeWidth(1f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (dividerColors == null || dividerColors.length == 0) {
                return;
            }
            int height = getHeight();
            // Stops before the last child, so n tabs get n − 1 dividers on the tabs' right edges
            // from a quarter to three quarters of the height; colors repeat, e.g. two colors over
            // four tabs give colors 0, 1, 0.
            for (int i = 0; i < getChildCount() - 1; i++) {
                View child = getChildAt(i);
                dividerPaint.setColor(dividerColors[i % dividerColors.length]);
                canvas.drawLine(child.getRight(), height / 4f, child.getRight(), height * 3 / 4f, dividerPaint);
            }
        }
    }
}
