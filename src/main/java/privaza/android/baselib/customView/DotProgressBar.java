/*
 * Draws three dots evenly across the padded width. A Runnable posted every 300 ms advances the
 * highlighted index and redraws. Attaching and visibility changes restart that cycle through
 * restart, and detaching cancels it.
 */
package privaza.android.baselib.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading indicator: a row of three dots, one of them highlighted in turn while the view is
 * shown.
 */
public class DotProgressBar extends View {

    private static final int DOT_COUNT = 3;
    private static final long STEP_MS = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dotColor = Color.GRAY;
    private int activeDot;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            activeDot = (activeDot + 1) % DOT_COUNT;
            invalidate();
            // The step reposts itself only while the view and its ancestors are shown, so a hidden
            // bar stops ticking until restart posts it again.
            if (isShown()) {
                postDelayed(this, STEP_MS);
            }
        }
    };

    public DotProgressBar(Context context) {
        super(context);
    }

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DotProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDotColor(int color) {
        dotColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 48 by 16 dp unless the parent's measure spec fixes or limits the size.
        int width = resolveSize((int) (48 * density), widthMeasureSpec);
        int height = resolveSize((int) (16 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float slot = width / (float) DOT_COUNT;
        // A quarter of the smaller of slot width and height leaves room for the 1.3x active dot: a
        // 48x16 dp view gives 16 dp slots, 4 dp dots and a 5.2 dp active dot.
        float radius = Math.min(slot, height) / 4f;
        float cy = getPaddingTop() + height / 2f;
        for (int i = 0; i < DOT_COUNT; i++) {
            paint.setColor(dotColor);
            paint.setAlpha(i == activeDot ? 255 : 90);
            float cx = getPaddingLeft() + slot * i + slot / 2f;
            canvas.drawCircle(cx, cy, i == activeDot ? radius * 1.3f : radius, paint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending step so none runs after the view leaves the window.
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        restart();
    }

    private void restart() {
        // Removing the pending step first stops repeated attach or visibility calls from queuing
        // several cycles that would advance the dots faster.
        removeCallbacks(step);
        if (getVisibility() == VISIBLE) {
            postDelayed(step, STEP_MS);
        }
    }
}
