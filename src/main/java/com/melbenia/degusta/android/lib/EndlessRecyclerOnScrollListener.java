package com.melbenia.degusta.android.lib;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore once the list is scrolled to within a few items of its end, then waits until
 * the adapter has grown (the next page arrived) before it can fire again. setPreviousTotal(0)
 * starts the count over after the list was refilled.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    // The total number of items in the list after the last load
    private int previousTotal = 0;
    // True while waiting for the page asked for last
    private boolean loading = true;
    // Items left below the last visible one when the next page is asked for
    private int visibleThreshold = 5;
    private int current_page = 1;

    private final LinearLayoutManager mLinearLayoutManager;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    public void setPreviousTotal(int previousTotal) {
        this.previousTotal = previousTotal;
        if (previousTotal == 0) {
            current_page = 1;
            loading = true;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = mLinearLayoutManager.getItemCount();
        int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        if (totalItemCount < previousTotal) {
            // The list was emptied or replaced.
            previousTotal = totalItemCount;
            current_page = 1;
            loading = true;
        }

        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }

        if (!loading && totalItemCount > 0
                && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            current_page++;
            loading = true;
            onLoadMore(current_page, totalItemCount);
        }
    }

    public abstract void onLoadMore(int current_page, int totalItemsCount);
}
