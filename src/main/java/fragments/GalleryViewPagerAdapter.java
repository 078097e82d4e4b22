/*
 * Pages through a record's image attachments, each page a vertical layout holding a progress bar
 * and a TouchImageView filled asynchronously by the shared ImageLoader. The constructor filters
 * attachments down to images, and instantiateItem builds one page per remaining attachment, asking
 * for the medium size when pages are clickable and the large size when not. Tapping a clickable
 * page opens a fullscreen dialog with a second, non-clickable adapter over the same filtered list,
 * moved to the tapped position, so the inline gallery and the enlarged one share data but not
 * views.
 */
package fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.syvivik.RecyclerPauseOnScrollListener;
import com.syvivik.TouchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;

import helpers.Config;

import java.util.ArrayList;
import java.util.List;

import models.ModelAttachment;

public class GalleryViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    private Activity mActivity;
    private List<ModelAttachment> mAttachments;
    /**
     * True for the inline gallery: pages get medium images, no zoom and a tap-to-enlarge handler;
     * false for the fullscreen copy.
     */
    private Boolean mImageClickable;
    private RecyclerView mRecyclerView;
    /**
     * Comment galleries keep every image, wrap the image width when clickable and align pages
     * left.
     */
    private boolean mIsForComment;
    private Config config;

    public GalleryViewPagerAdapter(final Activity activity, RecyclerView recyclerView, List<ModelAttachment> attachments, Boolean imageClickable, boolean isForComment) {
        this.mActivity = activity;
        this.mContext = activity.getApplicationContext();
        this.mImageClickable = imageClickable;
        this.mRecyclerView = recyclerView;
        mIsForComment = isForComment;
        this.mAttachments = new ArrayList<>();

        for (ModelAttachment a : attachments) {
            // Only attachments whose ContentType starts with "image" are kept; a null ContentType
            // counts as not an image.
            Boolean isImageContentType = a.ContentType != null && a.ContentType.startsWith("image");
            if (isImageContentType) {
                // For comments every image passes; elsewhere only ContentSize above 20000, e.g.
                // ContentSize 15000 is shown under a comment but dropped from other galleries.
                if (mIsForComment || (!mIsForComment && a.ContentSize > 20000)) { // tiny images are only shown in the comment section
                    this.mAttachments.add(a);
                }
            }
        }

        SharedPreferences sharedPref;
        sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new Config(sharedPref);
    }

    @Override
    public int getCount() {
        if(mAttachments!=null) {
            return mAttachments.size();
        }
        return 0;
    }



    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page layout itself as its key, so identity with the view is
        // the whole test.
        return arg0 == (View) arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        TouchImageView touchView = new TouchImageView(mActivity);
        ViewGroup.LayoutParams params;

        // Only a clickable comment gallery wraps the image width; every other case fills the page.
        if (mIsForComment && mImageClickable) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        else{
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        touchView.setLayoutParams(params);
        touchView.setAdjustViewBounds(true);
        touchView.setPadding(0, 5, 0, 0);
        if (mImageClickable) {
            // Max zoom 1 keeps clickable pages at their fitted size; the fullscreen copy skips
            // this call.
            touchView.setMaxZoom(1f);
        }

        String imageUrl;

        if (mImageClickable) {
            // Clickable pages request the medium size and fullscreen pages the large one, both for
            // the selected domain read from config when the page is built.
            imageUrl = String.format("https://api.sample-service.example/%s/attachment/index?id=%s&size=%s", config.SelectedDomain(), mAttachments.get(position).Id.toString(), "medium");
        }
        else {
            imageUrl = String.format("https://api.sample-service.example/%s/attachment/index?id=%s&size=%s", config.SelectedDomain(), mAttachments.get(position).Id.toString(), "large");
        }

        final ProgressBar progressBar = new ProgressBar(mActivity);
        RelativeLayout.LayoutParams pb_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(pb_params);

        ImageLoader  imageLoader = ImageLoader.getInstance();

        // With a recycler given, each page built adds one more RecyclerPauseOnScrollListener over
        // the shared loader to its scroll listeners.
        if (mRecyclerView!=null) {
            RecyclerPauseOnScrollListener recScrollListener = new RecyclerPauseOnScrollListener(imageLoader, true, true);
            mRecyclerView.addOnScrollListener(recScrollListener);
        }

        // The progress bar shows when loading starts and hides on completion, failure or
        // cancellation alike.
        imageLoader.displayImage(imageUrl, touchView, MyApplication.getDisplayImageOptionsBigTimelineImage(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                progressBar.setVisibility(View.GONE);
            }
        });


        Log.d("APP_LOG", "GalleryViewPagerAdapter - image:" + imageUrl + " - position:" + position);

        // The page position is kept in the tag, which the tap handler reads back to open the
        // fullscreen copy on the same image.
        touchView.setTag(position);

        if (mImageClickable) {
            touchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Integer posTag = (Integer) v.getTag();

                    final Dialog nagDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

                    nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    nagDialog.setCancelable(true);

                    nagDialog.setContentView(R.layout.preview_imagegallery);

                    Button btnClose = (Button) nagDialog.findViewById(R.id.btnIvClose);

                    ViewPager imageViewPager = (ViewPager) nagDialog.findViewById(R.id.gallery_viewpager);
                    // The copy gets the already filtered list with the same comment flag, so its
                    // filter keeps every item and positions line up with this pager.
                    imageViewPager.setAdapter(new GalleryViewPagerAdapter(mActivity, mRecyclerView, mAttachments, false, mIsForComment));

                    CirclePageIndicator pageIndicator = (CirclePageIndicator) nagDialog.findViewById(R.id.gallery_viewpagerindicator);
                    pageIndicator.setViewPager(imageViewPager);
                    // The indicator moves the pager to the tapped page.
                    pageIndicator.setCurrentItem(posTag);

                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            nagDialog.dismiss();
                        }
                    });

                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            nagDialog.show();
                        }
                    }, 100);

                }
            });
        }


        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        if (mIsForComment) {
            layout.setGravity(Gravity.LEFT);
        }
        else
        {
            layout.setGravity(Gravity.CENTER);
        }
        layout.addView(progressBar);
        layout.addView(touchView);

        // The layout, not the image view, is added and returned, so destroyItem and
        // isViewFromObject both work on that layout.
        container.addView(layout);

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((LinearLayout) object);
    }


    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged
        // instead of keeping existing ones.
        return POSITION_NONE;
    }

}
