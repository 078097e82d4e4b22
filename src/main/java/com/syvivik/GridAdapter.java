/*
 * Adapter that fills a grid with attachment cells, recycling each cell's views through an
 * ApplicationViewHolder stored as the view's tag. The items shown come from setListItems, while
 * the constructor's settings and attachment array are handed unchanged to holder.setTitle for
 * every non-null cell. Item ids are simply positions.
 */
package com.syvivik;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import helpers.Crashlytics;

import models.ApplicationViewHolder;
import models.ModelCustomFieldDataValueAttachment;

public class GridAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
    private Activity mActivity;
    private boolean mIsForDelete;
    private ExpandableHeightGridView mGridViewAtt;
    private Integer mCustomFieldDataId;
    private ModelCustomFieldDataValueAttachment[] mAttachments;
    /**
     * Displayed items, separate from mAttachments; null until setListItems runs, which getCount
     * treats as an empty grid.
     */
    private ModelCustomFieldDataValueAttachment[] mAtts;
    private int mGridForType;

    public GridAdapter(Activity activity, boolean isForDelete, Integer customFieldDataId, ModelCustomFieldDataValueAttachment[] attachments, ExpandableHeightGridView gridViewAtt, int gridForType ) {
		super();
		mInflater = LayoutInflater.from(activity);
		mActivity = activity;
        mIsForDelete = isForDelete;
        mCustomFieldDataId = customFieldDataId;
        mAttachments = attachments;
        mGridViewAtt = gridViewAtt;
        mGridForType = gridForType;
        Crashlytics.log("D","TEAMGRAM","GridAdapter - assigning gridForType: " + gridForType + " - customFieldDataId:" + customFieldDataId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ApplicationViewHolder holder = null;

		// Inflating and looking up children only for new cells keeps findViewById out of recycled
		// cells.
		if (convertView == null) {

			convertView = mInflater.inflate(
					R.layout.gridlayout, null);
			holder = new ApplicationViewHolder();
			holder.mTitle = (TextView) convertView.findViewById(R.id.grid_item_label);
			holder.mIcon = (ImageView) convertView.findViewById(R.id.grid_item_image);
			holder.mUrl = "";
			convertView.setTag(holder);
		} else {
			holder = (ApplicationViewHolder) convertView.getTag();
		}

		ModelCustomFieldDataValueAttachment model = mAtts[position];
		// A null entry leaves a recycled cell showing whatever it last held.
		if( model != null ) {
            holder.setTitle(mActivity, mIsForDelete, mCustomFieldDataId, mAttachments, mGridViewAtt,model, mGridForType);
			holder.setFileUrl(model.Url);
		}

		return convertView;
	}
	
	@Override
	public int getCount() {
		return mAtts == null ? 0 : mAtts.length;
	}
	
	public Object getItem( int position ) {
		// Throws NullPointerException when no items are set, and ArrayIndexOutOfBoundsException
		// past the end.
		return mAtts[ position ];
	}

	/**
	 * Only swaps the reference and does not notify the grid, so callers need notifyDataSetChanged
	 * or a fresh setAdapter for the change to show.
	 */
	public void setListItems(ModelCustomFieldDataValueAttachment[] atts) {
		mAtts = atts;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
