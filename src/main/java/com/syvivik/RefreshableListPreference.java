/*
 * A ListPreference whose row gets a refresh icon in its widget frame. Clicks on the icon go to the
 * listener given to setOnRefreshClickListener, while taps elsewhere on the row keep the list
 * preference's own behaviour.
 */
package com.syvivik;

import android.content.Context;
import android.os.Build;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class RefreshableListPreference extends ListPreference {

    /**
     * May be null, and is read at click time, so it can be set after the row is bound.
     */
    private View.OnClickListener refreshClickListener;

    public RefreshableListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        final ImageView refreshImage = new ImageView(getContext());

        final ViewGroup widgetFrame = (ViewGroup)view.findViewById(android.R.id.widget_frame);
        // With no widget frame in the row layout, no icon is added.
        if (widgetFrame == null) {
            return;
        }
        // The frame may be hidden when the preference declares no widget layout, so it is shown
        // explicitly.
        widgetFrame.setVisibility(View.VISIBLE);

        // Right padding in dp; for example 5 at a density of 2.0 gives 10 pixels.
        final int rightPadding = (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? 8 : 5;
        final float density = getContext().getResources().getDisplayMetrics().density;

        if (widgetFrame instanceof LinearLayout) { //set orientation...
            ((LinearLayout)widgetFrame).setOrientation(LinearLayout.HORIZONTAL);
        }
        // Index 0 places the icon before any widget the list preference already put in the frame.
        // An icon left by an earlier bind of a reused row view is replaced, so only one shows.
        final View oldRefreshImage = widgetFrame.findViewWithTag(RefreshableListPreference.class);
        if (oldRefreshImage != null) {
            widgetFrame.removeView(oldRefreshImage);
        }
        refreshImage.setTag(RefreshableListPreference.class);
        widgetFrame.addView(refreshImage, 0);
        refreshImage.setImageResource(R.drawable.ic_menu_refresh);

        int paddingLeft = refreshImage.getPaddingLeft();
        int paddingRight = (int) (rightPadding * density);
        int paddingTop = refreshImage.getPaddingTop();
        int paddingBottom = refreshImage.getPaddingBottom();
        refreshImage.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        refreshImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (refreshClickListener != null) {
                    // The icon view, not the preference row, is passed to the listener.
                    refreshClickListener.onClick(refreshImage);
                }
            }
        });
    }

    public void setOnRefreshClickListener(View.OnClickListener l) {
        refreshClickListener = l;
    }
}
