// Stand-in for AndroidSwipeLayout (not served here): a FrameLayout whose top (last) child slides sideways under a swipe to uncover the first child lying beneath it at one edge; released past half that child's width it stays open.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
    private final int touchSlop;
    private float downX;
    private float startTranslation;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            startTranslation = getChildAt(getChildCount() - 1).getTranslationX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return false;
        }
        View bottom = getChildAt(0);
        View surface = getChildAt(getChildCount() - 1);
        // The library uses a configured drag edge; here the edge is guessed from the side the
        // bottom child sits nearer.
        boolean fromLeft = bottom.getLeft() < getWidth() - bottom.getRight();
        float open = fromLeft ? bottom.getWidth() : -bottom.getWidth();
        float x = startTranslation + ev.getX() - downX;
        x = fromLeft ? Math.max(0, Math.min(open, x)) : Math.min(0, Math.max(open, x));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                startTranslation = surface.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                surface.setTranslationX(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                surface.animate().translationX(Math.abs(x) > Math.abs(open) / 2 ? open : 0);
                return true;
        }
        return false;
    }
}
