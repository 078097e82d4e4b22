package com.syvivik;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that zooms with two fingers (up to setMaxZoom) and pans with one while zoomed. At zoom
 * 1 the picture is fitted as usual and touches are left to clicks and to a parent ViewPager.
 */
public class TouchImageView extends AppCompatImageView {

    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float maxZoom = 3f;
    private float zoom = 1f;
    private float lastX, lastY;
    private boolean multiTouch;

    public TouchImageView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped to 1..maxZoom. Example: zoom 2 with factor 2 and maxZoom 3 gives 3. A
                // maxZoom of 1 or less keeps zoom at 1.
                float newZoom = Math.max(1f, Math.min(zoom * detector.getScaleFactor(), maxZoom));
                if (zoom == 1f && newZoom > 1f) {
                    // Starts from the matrix the fitted scale type produced, so the picture does
                    // not jump. MATRIX mode is needed for setImageMatrix to take effect.
                    zoomMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // Scales by the ratio of new to old zoom around the fingers' focus. Going from 1.5
                // to 3 scales by 2.
                zoomMatrix.postScale(newZoom / zoom, newZoom / zoom, detector.getFocusX(), detector.getFocusY());
                zoom = newZoom;
                if (zoom == 1f) {
                    // Back at 1, fitting is restored and any pan is dropped.
                    setScaleType(ScaleType.FIT_CENTER);
                } else {
                    setImageMatrix(zoomMatrix);
                }
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // multiTouch stays set until the next first finger goes down. Lifting one of two fingers
        // therefore does not start a pan.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) multiTouch = false;
        if (event.getPointerCount() > 1) multiTouch = true;

        if (zoom == 1f && !scaleDetector.isInProgress()) {
            // Stay subscribed to the gesture when zooming is possible, so a second finger is seen.
            return super.onTouchEvent(event) || maxZoom > 1f;
        }

        // While zoomed or scaling, a parent such as a ViewPager must not take the touch.
        getParent().requestDisallowInterceptTouchEvent(true);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !multiTouch) {
            zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(zoomMatrix);
        }
        // Updated on every event, including the first down, so the first move pans from where the
        // finger landed.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
