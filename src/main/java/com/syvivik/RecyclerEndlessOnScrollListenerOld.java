/*
 * Drives paging for a RecyclerView. Each scroll compares the item count with the last count seen
 * and treats growth as the end of a pending load. When no load is pending and the first visible
 * item is within five items of the end, it increments the page and calls onLoadMore. refresh
 * resets the page and count when a new list starts.
 */
package com.syvivik;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerEndlessOnScrollListenerOld extends RecyclerView.OnScrollListener {
    private int mTotalEntries;
    /**
     * Starts true, so the first data arrival ends the "load" before any further page is asked for.
     */
    private boolean mLoading = true;
    private int previousItemCount = 0;
    private int current_page = 1;
    private int visibleThreshold = 5;
    private int startingPageIndex = 1;
    
    private LinearLayoutManager mLinearLayoutManager;

    public RecyclerEndlessOnScrollListenerOld(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    public abstract void onLoadMore(int current_page);
    
    public void setTotalEntries (int totalEntries) {
		this.mTotalEntries = totalEntries;
    }
    
    public void refresh() {
    	this.current_page = 1;
    	this.previousItemCount = 0;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = mLinearLayoutManager.getItemCount();
        int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        // A shrinking count means the list was replaced; an emptied list waits for data again.
        if (totalItemCount < previousItemCount) {
            this.current_page = startingPageIndex;
            this.previousItemCount = totalItemCount;
            if (totalItemCount == 0) { this.mLoading = true; }
        }
        // If it's still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading.
        if (mLoading && (totalItemCount > previousItemCount)) {
            mLoading = false;
            previousItemCount = totalItemCount;
        }

        // Example: 20 items, 8 visible, first visible 8: 12 <= 13, so page 2 is requested.
        if (!mLoading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + visibleThreshold)) {
            // End has been reached
            current_page++;

            onLoadMore(current_page);

            mLoading = true;
        }
    }      
}
