package privaza.android.baselib.customView;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import privaza.android.baselib.listeners.ScrollCallback;

/** Helpers for RecyclerViews. */
public final class RecyclerViewUtils {

    private RecyclerViewUtils() {
    }

    /**
     * Slides a bar (search bar, category bar) out of sight while the list scrolls down and back
     * in when it scrolls up or reaches the top. Every scroll is also passed to the callback, if
     * one is given.
     */
    public static class ShowHideToolbarOnScrollingListener extends RecyclerView.OnScrollListener {

        private static final int THRESHOLD = 20;

        private final View toolbar;
        private final ScrollCallback callback;
        private boolean visible = true;
        private int scrolled;

        public ShowHideToolbarOnScrollingListener(View toolbar, ScrollCallback callback) {
            this.toolbar = toolbar;
            this.callback = callback;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (toolbar != null) {
                boolean atTop = !recyclerView.canScrollVertically(-1);
                if (atTop) {
                    show();
                } else if (visible && scrolled > THRESHOLD) {
                    hide();
                } else if (!visible && scrolled < -THRESHOLD) {
                    show();
                }
                if ((visible && dy > 0) || (!visible && dy < 0)) {
                    scrolled += dy;
                }
            }
            if (callback != null) {
                callback.onScrolled(recyclerView, dx, dy);
            }
        }

        private void hide() {
            toolbar.animate().translationY(-toolbar.getHeight()).setDuration(200).start();
            visible = false;
            scrolled = 0;
        }

        private void show() {
            if (!visible || toolbar.getTranslationY() != 0) {
                toolbar.animate().translationY(0).setDuration(200).start();
            }
            visible = true;
            scrolled = 0;
        }

        /** For a list that starts over: the bar shows again and the scroll count restarts. */
        public void reset() {
            if (toolbar != null) {
                show();
            }
            scrolled = 0;
        }
    }
}
