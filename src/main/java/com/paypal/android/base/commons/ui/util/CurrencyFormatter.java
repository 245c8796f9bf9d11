package com.paypal.android.base.commons.ui.util;

import com.paypal.android.base.commons.patterns.mvc.model.StringFormatter;
import com.paypal.android.base.util.Money;
import com.paypal.android.base.util.StringUtils;

/**
 * Build a string that resembles currency, making sure to include a proper decimal point to separate
 * dollars from cents, and also enforce a max numbers of digits
 *
 */
public class CurrencyFormatter implements StringFormatter {

    String _currencyCode;
    int _maxDigits;
    String _current;

    public CurrencyFormatter(final String currencyCode, final int maxDigits) {
        _currencyCode = currencyCode;
        _maxDigits = maxDigits;
        _current = "";
    }

    @Override
    public String format(String s) {
        // Every non-digit is dropped, so typed separators and signs are ignored and "12.34" is
        // passed on as "1234".
        final String stringToFormat = s.replaceAll("\\D", "");
        if (StringUtils.isEmpty(stringToFormat)) {
            _current = Money.formatPlainAmount("0", _currencyCode);
        }
        else if (stringToFormat.length() <= _maxDigits) {
            _current = Money.formatPlainAmount(stringToFormat, _currencyCode);
        }
        return _current;
    }

    @Override
    public void onFormatComplete(String s) { }
}
