/*
 * Builds an AutoResizeButton from inflated XML attributes. When the styleable holds any
 * attributes, it wires the command, click, long-click, enabled and visibility attributes into the
 * given command and data contexts through the base factory's binding helpers. The TypedArray is
 * recycled on both paths before the button is returned.
 */
package com.paypal.android.base.commons.ui.factories;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.base.commons.patterns.mvc.binding.DataContext;
import com.paypal.android.base.commons.ui.components.AutoResizeButton;
import com.paypal.android.p2pmobile.R;

/**
 * Creates instances of AutoResizeButton widget.
 */
public class AutoResizeButtonFactory extends UIComponentFactory {

    /**
     * Same string as AutoResizeButton's fully qualified class name.
     */
    public static final String TAG_NAME = "com.paypal.android.base.commons.ui.components.AutoResizeButton";

    @Override
    public View createComponent(Context context, AttributeSet attrs, DataContext dataContext,
                                CommandContext commandContext) {
        AutoResizeButton autoResizeButton;
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoResizeButton);

        // getIndexCount counts only the AutoResizeButton styleable attributes actually set on the
        // tag, so zero means there is nothing to bind and the plain constructor suffices.
        int count = a.getIndexCount();
        if (count == 0) {
            autoResizeButton = new AutoResizeButton(context, attrs);
            a.recycle();
        } else {
            autoResizeButton = new AutoResizeButton(context, attrs);

            // Each binding is applied only when its attribute has a value, and in a fixed order:
            // command, click, long-click, then the two property bindings.
            if (a.hasValue(R.styleable.AutoResizeButton_command)) {
                final String commandName = a.getString(R.styleable.AutoResizeButton_command);
                handleCommandBinding(context, commandName, commandContext, a, autoResizeButton);
            }

            if (a.hasValue(R.styleable.AutoResizeButton_onClick)) {
                final String commandName = a.getString(R.styleable.AutoResizeButton_onClick);
                handleClickCommand(context, commandName, commandContext, a, autoResizeButton);
            }

            if (a.hasValue(R.styleable.AutoResizeButton_onLongClick)) {
                final String commandName = a.getString(R.styleable.AutoResizeButton_onLongClick);
                handleLongClickCommand(context, commandName, commandContext, a, autoResizeButton);
            }

            if (a.hasValue(R.styleable.AutoResizeButton_enabled)) {
                handlePropertyBinding(dataContext, a, autoResizeButton, R.styleable.AutoResizeButton_enabled);
            }

            if (a.hasValue(R.styleable.AutoResizeButton_visibility)) {
                handlePropertyBinding(dataContext, a, autoResizeButton, R.styleable.AutoResizeButton_visibility);
            }

            // Recycled only after every binding helper has read from it; the array must not be
            // touched afterwards.
            a.recycle();
        }

        return autoResizeButton;
    }
}
