/*
 * Feeds a pager one GalleryViewPagerFragment per attachment, unfiltered and in list order, and
 * titles each page with its FileName.
 */
package fragments;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import models.ModelAttachment;

class GalleryViewPagerFragmentAdapter extends FragmentPagerAdapter {

    private Context mActivity;
    /**
     * Kept by reference, not copied; positions index straight into it.
     */
    private List<ModelAttachment> mAttachments;

    public GalleryViewPagerFragmentAdapter(Activity activity, FragmentManager fm, List<ModelAttachment> attachments) {
        super(fm);
        this.mActivity = activity;
        this.mAttachments = attachments;
    }


    @Override
    public Fragment getItem(int position) {

        Log.d("APP_LOG", "GalleryViewPagerFragmentAdapter - getItem- mAttachments.get(position).Url:"+mAttachments.get(position).Url);
        return GalleryViewPagerFragment.newInstance(mAttachments.get(position));
    }

    @Override
    public int getCount() {

        // A null list yields zero pages.
        if (mAttachments!=null) {
            Log.d("APP_LOG", "GalleryViewPagerFragmentAdapter - getcount:"+mAttachments.size());
            return mAttachments.size();
        }
        return 0;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        Log.d("APP_LOG", "GalleryViewPagerFragmentAdapter -getPageTitle:"+mAttachments.get(position).FileName);
        return mAttachments.get(position).FileName;
    }
}
