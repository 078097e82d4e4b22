package com.syvivik;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

/**
 * An image view whose height follows its width, keeping the drawable's aspect ratio.
 */
public class ResizableImageView extends ImageView {
	public ResizableImageView(Context context) {
		super(context, null);
	}

	public ResizableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();

		if (d != null) {
			
			// Drawables narrower than 3 pixels fall back to the normal measure; this also avoids
			// dividing by an intrinsic width of 0, or by -1 for drawables with no intrinsic size.
			if (d.getIntrinsicWidth() < 3) {
				//something fishy happened, most likely we tried to render an audio file incorrectly, do not proceed further
				Log.d("TEAMGRAM", "ResizableImageView d.getIntrinsicWidth():" + d.getIntrinsicWidth());
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				
				return;
			}
			
			// ceil not round - avoid off-by-one error (cutting off bottom of
			// image).
			int width = View.MeasureSpec.getSize(widthMeasureSpec);
			// Example: width 300 with a 640x427 drawable gives 300*427/640 = 200.16, rounded up to
			// 201.
			int height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / d.getIntrinsicWidth());
			setMeasuredDimension(width, height);
			
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
