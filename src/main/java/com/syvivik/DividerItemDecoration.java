package com.syvivik;

import android.content.Context;

/**
 * The divider the lists add between their rows: the RecyclerView library's divider, drawn in the
 * theme's listDivider.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        // Orientation must be the library's HORIZONTAL or VERTICAL constant.
        super(context, orientation);
    }
}
