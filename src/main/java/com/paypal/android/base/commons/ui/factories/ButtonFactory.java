/*
 * Creates the Button for a Button tag. It is a plain platform Button when none of the Button
 * styleable attributes are set, and otherwise the app's own Button subclass with command, click,
 * long-click, enabled and visibility bindings applied. The TypedArray is recycled on both paths.
 */
package com.paypal.android.base.commons.ui.factories;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.base.commons.patterns.mvc.binding.DataContext;
import com.paypal.android.p2pmobile.R;

/**
 * A factory for creating a PayPal Button component.
 */
public class ButtonFactory extends UIComponentFactory {
    /**
     * Unqualified tag name, unlike the fully qualified names used by the custom-component
     * factories.
     */
    public static final String TAG_NAME = "Button";


    @Override
    public View createComponent(Context context, AttributeSet attrs, DataContext dataContext,
                                CommandContext commandContext) {
        Button button;
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Button);

        int count = a.getIndexCount();
        // With no custom attributes the platform widget is enough, so buttons without bindings
        // avoid the subclass entirely.
        if (count == 0) {
            final android.widget.Button nativeButton = new android.widget.Button(context, attrs);
            button = nativeButton;
            a.recycle();
        } else {
            // The subclass is assignable to the android.widget.Button local, which the command
            // helpers take; property bindings are given bsButton, the subclass-typed reference.
            final com.paypal.android.base.commons.ui.components.Button bsButton = new com.paypal.android.base.commons.ui.components.Button(context, attrs);
            button = bsButton;

            if (a.hasValue(R.styleable.Button_command)) {
                final String commandName = a.getString(R.styleable.Button_command);
                handleCommandBinding(context, commandName, commandContext, a, button);
            }

            if (a.hasValue(R.styleable.Button_onClick)) {
                final String commandName = a.getString(R.styleable.Button_onClick);
                handleClickCommand(context, commandName, commandContext, a, button);
            }

            if (a.hasValue(R.styleable.Button_onLongClick)) {
                final String commandName = a.getString(R.styleable.Button_onLongClick);
                handleLongClickCommand(context, commandName, commandContext, a, button);
            }

            if (a.hasValue(R.styleable.Button_enabled)) {
                handlePropertyBinding(dataContext, a, bsButton, R.styleable.Button_enabled);
            }

            if (a.hasValue(R.styleable.Button_visibility)) {
                handlePropertyBinding(dataContext, a, bsButton, R.styleable.Button_visibility);
            }

            // Recycle comes after every read; on the other path it happens right after
            // construction.
            a.recycle();
        }

        return button;
    }
}
