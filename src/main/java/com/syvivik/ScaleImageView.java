/*
 * Sizes an ImageView so a dimension measured as zero follows the drawable's aspect ratio.
 * onMeasure reads the raw sizes from both measure specs and ignores their modes. If exactly one
 * size is zero, it derives that size from the drawable's intrinsic width and height. Any exception
 * during this falls back to the normal ImageView measurement.
 */
package com.syvivik;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class ScaleImageView extends ImageView{

	
	public ScaleImageView(Context context) {
		super(context);
	}
	
	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		try{
			Drawable d = getDrawable();
	        // With no drawable there is no ratio to scale by, so the view takes no space at all.
	        if(d == null) 
	        {
	        	setMeasuredDimension(0, 0);
	        }
	        else
	        {
	        	// getSize returns the number without its mode, so a wrap_content spec with a limit
	        	// of 500 is treated as exactly 500.
	        	int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
	        	int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
	        	
	        	Log.d("TEAMGRAM","ScaleImageView - measuredWidth:" + measuredWidth + " - measuredHeight" + measuredHeight);

	        	// Both sizes zero leaves nothing to scale from, so the view is measured 0 by 0.
	        	if(measuredHeight == 0 && measuredWidth == 0)
	        	{
	        		setMeasuredDimension(measuredWidth, measuredHeight);
	        	}
	        	else if(measuredHeight == 0)
	        	{
	        		// height follows the drawable's aspect ratio
		            int width = measuredWidth;
		            // The multiplication runs before the integer division. For example, a 200x100
		            // drawable at width 400 gives 100*400/200 = 200. An intrinsic width of 0
		            // throws ArithmeticException, which the catch below handles.
		            int height = (int) (d.getIntrinsicHeight() * width / d.getIntrinsicWidth());
		            
		        	Log.d("TEAMGRAM","ScaleImageView - width:" + width + " - height" + height);

		            setMeasuredDimension(width, height);
		        }
	        	else if(measuredWidth == 0)
	        	{
	        		// width follows the drawable's aspect ratio
		            int width = (int) (d.getIntrinsicWidth() * measuredHeight / d.getIntrinsicHeight());
		            int height = measuredHeight;

		            setMeasuredDimension(width, height);
		        }
	        	else
	        	{
	        		// When both sizes are nonzero they are used as given, and the image is not
	        		// fitted to its ratio.
	        		setMeasuredDimension(measuredWidth, measuredHeight);
		        }

	        }
		}
		catch(Exception ex)
		{
			// Measurement must still set a dimension, so any failure here defers to ImageView's
			// own logic.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

	}
}
