package helpers;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only if the resulting integer lies between min and max inclusive, in either
 * order, or can still get there as more digits are typed.
 */
public class InputFilterMinMax implements InputFilter {

    private int min;
    private int max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    /**
     * The String constructor throws NumberFormatException for non-numeric bounds.
     */
    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Value formed by applying the new input to the existing text at the edited range
            String result = dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end).toString()
                    + dest.subSequence(dend, dest.length()).toString();
            int newVal = Integer.parseInt(result);
            if (isInRange(min, max, newVal) || canGrowIntoRange(min, max, newVal))
                return null;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return "";
    }


    // Check if input c is in between min a and max b and
    // returns corresponding boolean
    private boolean isInRange(int a, int b, int c) {
        // Works with swapped bounds: a=10 and b=1 still accepts values from 1 to 10.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }

    // Checks if more digits typed after c can still bring it between a and b: with a range from 10
    // to 100, 5 can become 50, so the first keystroke of a value is not refused.
    private boolean canGrowIntoRange(int a, int b, int c) {
        long low = c * 10L, high = c * 10L + 9;
        while (c >= 0 && low <= Math.max(a, b)) {
            if (high >= Math.min(a, b))
                return true;
            low *= 10;
            high = high * 10 + 9;
        }
        return false;
    }
}
