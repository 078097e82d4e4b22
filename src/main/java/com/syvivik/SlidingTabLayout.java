package com.syvivik;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Tab strip over a ViewPager: one tab per page, titled by the pager adapter's page titles; tapping
 * a tab or swiping the pager moves both.
 */
public class SlidingTabLayout extends TabLayout {

    public SlidingTabLayout(Context context) {
        super(context);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        // Fixed mode with fill gravity splits the width evenly among the tabs. Otherwise tabs keep
        // their own widths, scroll, and start at the start edge.
        setTabMode(distributeEvenly ? MODE_FIXED : MODE_SCROLLABLE);
        setTabGravity(distributeEvenly ? GRAVITY_FILL : GRAVITY_START);
    }

    public void setViewPager(ViewPager viewPager) {
        // Builds one tab per pager page from the adapter's page titles and keeps tab and page
        // selection in step.
        setupWithViewPager(viewPager);
    }
}
