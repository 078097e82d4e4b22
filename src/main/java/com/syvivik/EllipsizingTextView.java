/*
 * After each draw, checks whether the text runs past maxLines or its last line carries an
 * ellipsis. It notifies every registered listener when that result differs from the last one
 * reported, or when the text has changed since. onTextChanged clears the reported flag, so new
 * text always produces exactly one report on its next draw.
 */
package com.syvivik;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * TextView that tells its EllipsizeListeners, after drawing new text, whether the text was cut
 * off by maxLines.
 */
public class EllipsizingTextView extends AppCompatTextView {

    public interface EllipsizeListener {
        void ellipsizeStateChanged(boolean ellipsized);
    }

    private final List<EllipsizeListener> ellipsizeListeners = new ArrayList<>();
    private boolean ellipsized;
    private boolean stateReported;

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addEllipsizeListener(EllipsizeListener listener) {
        ellipsizeListeners.add(listener);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        stateReported = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int lines = getLineCount();
        // True when there are more laid-out lines than maxLines, or when the layout shortened its
        // final line with an ellipsis; empty text gives lines of 0, which skips the getLayout
        // call.
        boolean nowEllipsized = lines > getMaxLines()
                || (lines > 0 && getLayout().getEllipsisCount(lines - 1) > 0);
        if (!stateReported || nowEllipsized != ellipsized) {
            stateReported = true;
            ellipsized = nowEllipsized;
            for (EllipsizeListener listener : ellipsizeListeners) {
                listener.ellipsizeStateChanged(ellipsized);
            }
        }
    }
}
