/*
 * An image button used as an order entry tab. It exposes an extra drawable state while in
 * calculator mode, so a state selector can draw it differently. setMode stores the mode and asks
 * Android to rebuild the state.
 */
package com.paypal.here.activities.charge.orderentry;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class OrderEntryTab extends ImageButton implements IOrderEntryTab {

    private Mode _mode = Mode.Numpad;

    public OrderEntryTab(Context context) {
        super(context);
    }

    public OrderEntryTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderEntryTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // add a custom drawable state
        int[] drawableState;
        if (Mode.Calculator == _mode) {
            // One extra slot is reserved for the state merged from the calculator mode's
            // attributes; numpad mode uses the plain state.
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
        // Needed so onCreateDrawableState runs again and the drawable picks up the new mode at
        // once.
        refreshDrawableState();
    }
}
