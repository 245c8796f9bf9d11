/*
 * Lists the order entry input modes, each pairing a theme attribute with a label string resource;
 * getModeAttrs builds a new one-element array on every call.
 */
package com.paypal.here.activities.charge.orderentry;

import com.paypal.here.R;

public enum Mode {


    Calculator(R.attr.calculator, R.string.Calculator_title),
    Numpad(R.attr.numpad, R.string.order_entry_numpad_label);


    private final int _modeAttrs;
    private final int _labelResId;

    Mode(final int modeAttrs, final int labelResId) {
        _modeAttrs = modeAttrs;
        _labelResId = labelResId;
    }

    public int getLabelResId() {
        return _labelResId;
    }

    public int[] getModeAttrs() {
        return new int[] {_modeAttrs};
    }
}
