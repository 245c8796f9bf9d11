/*
 * A text tab that shows the current mode's label and adds a custom drawable state in calculator
 * mode. Its mode starts out null, which counts as non-calculator until setMode is called.
 */
package com.paypal.here.activities.charge.orderentry;

import android.content.Context;
import android.util.AttributeSet;

import com.paypal.android.base.commons.ui.components.TextView;

public class OrderEntryTextViewTab extends TextView implements IOrderEntryTab {

    private Mode _mode;

    public OrderEntryTextViewTab(Context context) {
        super(context);
    }

    public OrderEntryTextViewTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderEntryTextViewTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // add a custom drawable state
        int[] drawableState;
        if (Mode.Calculator == _mode) {
            // One extra slot is reserved for the merged calculator state. A null mode fails the
            // comparison above, so the plain state is used.
            drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, _mode.getModeAttrs());
        } else {
            drawableState = super.onCreateDrawableState(extraSpace);
        }
        return drawableState;
    }

    @Override
    public void setMode(Mode mode) {
        _mode = mode;
        // The mode must be non-null because its label resource is read here. The text changes
        // together with the drawable state.
        setText(mode.getLabelResId());
        refreshDrawableState();
    }
}
