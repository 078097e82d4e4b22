package widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * Auto-complete field that filters only once typing has paused for FILTER_DELAY_MS, so a slow
 * adapter (a geocoder) is asked once per pause instead of once per key.
 */
public class DelayAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    private static final int FILTER_DELAY_MS = 750;

    private CharSequence pendingText;
    private int pendingKeyCode;
    private final Runnable filterRunnable = new Runnable() {
        @Override
        public void run() {
            // Uses the latest text and key code stored by performFiltering, not the ones from the
            // key that started the wait.
            DelayAutoCompleteTextView.super.performFiltering(pendingText, pendingKeyCode);
        }
    };

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        pendingText = text;
        pendingKeyCode = keyCode;
        // Removing the pending run restarts the wait on every key. Five keys 200 ms apart filter
        // once, 750 ms after the last.
        removeCallbacks(filterRunnable);
        postDelayed(filterRunnable, FILTER_DELAY_MS);
    }
}
