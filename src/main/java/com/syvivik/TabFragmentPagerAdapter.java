/*
 * Supplies the two tabs of a ViewPager: tag and hashtag fragments, each created through
 * newInstance, with titles read from string resources through the stored context. PAGE_COUNT must
 * stay in step with the cases in getItem.
 */
package com.syvivik;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import fragments.fHashTags;
import fragments.fTags;

public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
	static final int PAGE_COUNT = 2;
	Context mContext;
	
	public TabFragmentPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		mContext = context;
	}
	

    /**
     * Return fragment with respect to Position .
     */

    @Override
    public Fragment getItem(int position)
    {
        switch (position){

            case 0 : return fTags.newInstance();
            case 1 : return fHashTags.newInstance();
        }
        // Positions other than 0 and 1 yield null. The pager asks only for positions below
        // PAGE_COUNT.
        return null;
    }
 
    @Override
    public CharSequence getPageTitle(int position) {
    	String headerText = mContext.getString(R.string.tags);
    	
    	// Position 0 is titled tags and every other position hashtags, which overrides the value
    	// read first.
    	headerText = position == 0 ? mContext.getString(R.string.tags): mContext.getString(R.string.hashtags);
        
        return headerText;
    }
 
    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
