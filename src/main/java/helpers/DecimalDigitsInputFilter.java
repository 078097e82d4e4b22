package helpers;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only if the resulting number has at most the given count of digits after its
 * decimal separator ('.' or ',').
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private int decimalDigits;

    public DecimalDigitsInputFilter(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        // Takes the later of '.' and ','. With 2 digits, "12.345" has its separator at 2, leaving
        // 6-2-1=3 digits, so it is rejected.
        int separator = Math.max(result.indexOf('.'), result.indexOf(','));
        if (separator >= 0 && result.length() - separator - 1 > decimalDigits) {
            // An empty result drops the edit; null keeps it unchanged.
            return "";
        }
        return null;
    }
}
