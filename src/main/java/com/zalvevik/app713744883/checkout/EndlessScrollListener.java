package com.zalvevik.app713744883.checkout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Loads the next page when a list is scrolled down to its last item, unless a page is loading or
 * the last page was reached.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    protected final LinearLayoutManager manager;

    public EndlessScrollListener(LinearLayoutManager manager) {
        this.manager = manager;
    }

    public LinearLayoutManager getManager() {
        return manager;
    }

    public abstract boolean isLoading();

    public boolean isLastPage() {
        return false;
    }

    public boolean canLoadMore() {
        return true;
    }

    /** Starts loading the next page; by default through loadNextPage. */
    public void loadMore() {
        loadNextPage();
    }

    protected void loadNextPage() {
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy <= 0 || isLoading() || isLastPage() || !canLoadMore()) {
            return;
        }
        int visibleCount = manager.getChildCount();
        int totalCount = manager.getItemCount();
        int firstVisible = manager.findFirstVisibleItemPosition();
        if (firstVisible >= 0 && visibleCount + firstVisible >= totalCount) {
            loadMore();
        }
    }
}
