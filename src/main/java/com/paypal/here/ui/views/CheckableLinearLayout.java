package com.paypal.here.ui.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's name for the framework's checkable row layout.
 */
public class CheckableLinearLayout extends com.paypal.android.base.commons.ui.components.CheckableLinearLayout {

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
