package com.paypal.android.base.commons.ui.factories;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.base.commons.patterns.mvc.binding.DataContext;

/**
 * Implemented by classes which handle inflating an xml tag into a view.
 */
public interface IUIComponentFactory {
    /**
     * Builds the view for one tag, wiring bindings against the given data and command contexts.
     */
    View createComponent(Context context, AttributeSet attrs, DataContext dataContext, CommandContext commandContext);
}
