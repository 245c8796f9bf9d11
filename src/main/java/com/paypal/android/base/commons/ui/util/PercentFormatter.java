/*
 * Cleans typed percent text into digits with at most one decimal point, trimming a leading zero
 * and limiting the digits after the point to the count given to the constructor.
 */
package com.paypal.android.base.commons.ui.util;

import com.paypal.android.base.commons.patterns.mvc.model.StringFormatter;

/**
 * Percent formatting
 * 
 */
public class PercentFormatter implements StringFormatter {

    int _digitsAfterDecimal;
    
    public PercentFormatter(int digitsAfterDecimal) {
        _digitsAfterDecimal = digitsAfterDecimal;
    }

    @Override
    public void onFormatComplete(String formatted) { }

    @Override
    public String format(String in) {
        // Drops one leading zero, so "05" becomes "5", while "0" and "0.5" stay; this check runs
        // before non-digit characters are stripped.
        if (in.length() > 1 && in.startsWith("0") && !in.startsWith("0.")) {
            in = in.replaceFirst("0", "");
        }
        in = in.replaceAll("[^\\d.]", "");
        int firstDot = in.indexOf('.');
        if (firstDot > -1) {
            in = in.substring(0, firstDot + 1) + in.substring(firstDot + 1).replace(".", "");
        }
        
        if (in.length() == 0) {
            in = "0";
        } else {
            int decimalIndex = in.indexOf('.');
            int lastIndex = in.length() - 1;
            boolean hasDecimal = decimalIndex > -1;
            boolean isLastCharDecimal = decimalIndex == lastIndex;
            // With 2 allowed digits, "12.345" gives lastIndex 5 and decimalIndex 2, so 5 - 2 = 3
            // exceeds 2 and only the final character is dropped, giving "12.34".
            boolean hasExtraDigits = (lastIndex - _digitsAfterDecimal) > decimalIndex;
            
            if (hasDecimal && !isLastCharDecimal && hasExtraDigits) {
                in = in.substring(0, in.length() - 1);
            }
        }
        return in;
    }
}
