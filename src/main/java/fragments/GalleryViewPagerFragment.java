/*
 * Shows one attachment as a full-size ImageView inside a vertical layout, loading the image
 * through the shared ImageLoader from the key CommonFunctions.getThumbKey derives from the
 * attachment's Url. newInstance sets the Url and Id directly on fields, not as arguments, so they
 * outlive recreation only through onSaveInstanceState writing them to the bundle and onCreate
 * reading them back; until then the defaults "???" and 0 apply.
 */
package fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvivik.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import helpers.CommonFunctions;

import models.ModelAttachment;

/**
 * Inherits BaseFragment's resume tracking, so each shown page records a screen view under this
 * class name.
 */
public final class GalleryViewPagerFragment extends BaseFragment {
    private static final String KEY_CONTENT = "GalleryViewPagerFragment:Url";
    private static final String KEY_CONTENTID = "GalleryViewPagerFragment:Id";

    private String mContent = "???";
    private int mContentId = 0;

    public static GalleryViewPagerFragment newInstance(ModelAttachment attachment) {
        GalleryViewPagerFragment f = new GalleryViewPagerFragment();

        f.mContent = attachment.Url;
        f.mContentId = attachment.Id;

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each key is restored separately; a missing bundle or key leaves the current field value.
        if ((savedInstanceState != null)
                && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }

        if ((savedInstanceState != null)
                && savedInstanceState.containsKey(KEY_CONTENTID)) {
            mContentId = savedInstanceState.getInt(KEY_CONTENTID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {


        ImageView imageView = new ImageView(getActivity());
        imageView.setId(mContentId);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        imageView.setLayoutParams(params);
        imageView.setAdjustViewBounds(true);

        String imageUrl = CommonFunctions.getThumbKey(mContent);
        // Uses the same display options as GalleryViewPagerAdapter's pages.
        ImageLoader.getInstance().displayImage(imageUrl,imageView, MyApplication.getDisplayImageOptionsBigTimelineImage());

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams pb_params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        layout.setLayoutParams(pb_params);

        layout.addView(imageView);

        Log.d("APP_LOG", "GalleryViewPagerFragment - onCreateView - mContent:" + mContent + " - mContentId:" + mContentId);

        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // super runs first, which also sets BaseFragment's isOnSaveInstanceStateCalled flag.
        super.onSaveInstanceState(outState);

        outState.putString(KEY_CONTENT, mContent);
        outState.putInt(KEY_CONTENTID, mContentId);
    }
}
