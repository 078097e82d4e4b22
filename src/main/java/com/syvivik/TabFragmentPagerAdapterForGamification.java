/*
 * Supplies a two-page tab pager. getItem builds a new games or badges fragment for each position,
 * and getPageTitle reads the matching string resource through the stored Context. getCount fixes
 * the number of pages at 2.
 */
package com.syvivik;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import fragments.fGamificationBadges;
import fragments.fGamificationGames;

public class TabFragmentPagerAdapterForGamification extends FragmentPagerAdapter {

    /**
     * Must match the cases in getItem; only positions 0 and 1 get a fragment there.
     */
    static final int PAGE_COUNT = 2;
    Context mContext;

    public TabFragmentPagerAdapterForGamification(FragmentManager fm, Context context) {
        super(fm);
        this.mContext = context;
    }

    //get order of fragment
    @Override
    public Fragment getItem(int position) {
        switch (position) {

            case 0:
                return fGamificationGames.newInstance();

            case 1:
                return fGamificationBadges.newInstance();

        }

        // Reached only for a position other than 0 or 1.
        return null;
    }

    //get header name of fragment
    @Override
    public CharSequence getPageTitle(int position) {

        switch (position) {

            case 0:
                return mContext.getString(R.string.gamification_games);

            // Any position other than 0, including an out-of-range one, gets the badges title.
            default:
                return mContext.getString(R.string.gamification_badges);

        }

    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

}
