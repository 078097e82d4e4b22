package widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.content.ContextCompat;

/**
 * Auto-complete field with a clear "x" at its end while it holds text. Tapping the "x" calls the
 * OnClearListener when one is set; otherwise it empties the text and the tag (the selected id).
 */
public class ClearableAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public interface OnClearListener {
        void onClear();
    }

    private Drawable clearButton;
    private OnClearListener onClearListener;

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // updateClearButton below covers any text set during the super constructor, whose
        // onTextChanged call was skipped.
        clearButton = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        updateClearButton();
    }

    public void setOnClearListener(OnClearListener onClearListener) {
        this.onClearListener = onClearListener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also called from the super constructor, before clearButton is set.
        if (clearButton != null) updateClearButton();
    }

    private void updateClearButton() {
        // Intrinsic bounds keep the drawable at its own width, which onTouchEvent uses to find the
        // tap area.
        setCompoundDrawablesWithIntrinsicBounds(null, null, length() > 0 ? clearButton : null, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tap area is the icon's width plus the right padding. Example: width 400, padding 16,
        // icon 48 gives x > 336.
        if (length() > 0 && event.getX() > getWidth() - getPaddingRight() - clearButton.getIntrinsicWidth()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (onClearListener != null) {
                    onClearListener.onClear();
                } else {
                    setText("");
                    // The tag is cleared together with the text, so an emptied field keeps no
                    // selected id.
                    setTag("");
                }
            }
            // Every event in the area is consumed, so the text view's own touch handling never
            // sees it. Only ACTION_UP clears.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
