package widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner that tells its OnSpinnerEventsListener when its list opens and when it closes again.
 */
public class CustomSpinner extends AppCompatSpinner {

    public interface OnSpinnerEventsListener {
        void onSpinnerOpened();

        void onSpinnerClosed();
    }

    private OnSpinnerEventsListener spinnerEventsListener;
    private boolean opened;

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpinnerEventsListener(OnSpinnerEventsListener spinnerEventsListener) {
        this.spinnerEventsListener = spinnerEventsListener;
    }

    @Override
    public boolean performClick() {
        // Without this flag, every time the window regained focus, such as after another dialog, a
        // close would be reported.
        opened = true;
        if (spinnerEventsListener != null) spinnerEventsListener.onSpinnerOpened();
        return super.performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // The open list has the focus; getting it back means the list closed.
        if (opened && hasWindowFocus) {
            // Cleared first, so a later focus return without a new open reports nothing.
            opened = false;
            if (spinnerEventsListener != null) spinnerEventsListener.onSpinnerClosed();
        }
    }
}
