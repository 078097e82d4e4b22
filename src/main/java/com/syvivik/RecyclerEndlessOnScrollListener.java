package com.syvivik;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The endless scroll listener the lists use: RecyclerEndlessOnScrollListenerOld with reset(),
 * called when a list is reloaded from its first page.
 */
public abstract class RecyclerEndlessOnScrollListener extends RecyclerEndlessOnScrollListenerOld {

    public RecyclerEndlessOnScrollListener(LinearLayoutManager linearLayoutManager) {
        super(linearLayoutManager);
    }

    public void reset() {
        // Delegates to the superclass's refresh(). Call it whenever the list reloads from its
        // first page.
        refresh();
    }
}
