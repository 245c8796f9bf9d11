package com.paypal.here.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Lets a field hold only a decimal number with at most the given digits after the point. An edit
 * that would break the rule is dropped; deleting always goes through.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final Pattern _pattern;

    public DecimalDigitsInputFilter(int digitsAfterDecimal) {
        _pattern = Pattern.compile("[0-9]*(\\.[0-9]{0," + digitsAfterDecimal + "})?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        return _pattern.matcher(result).matches() ? null : "";
    }
}
