/*
 * Creates a CheckableLinearLayout from XML attributes and, when any of its styleable attributes
 * are set, binds command, click, long-click, enabled and visibility attributes to the command and
 * data contexts. Unlike the button factories, the same component type is built whether or not
 * attributes exist. The attribute array is recycled once, after the binding block.
 */
package com.paypal.android.base.commons.ui.factories;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.base.commons.patterns.mvc.binding.DataContext;
import com.paypal.android.base.commons.ui.components.CheckableLinearLayout;
import com.paypal.android.p2pmobile.R;

/**
 * A factory for creating an instance of a {@link com.paypal.android.base.commons.ui.components.CheckableLinearLayout}.
 *
 */
public class CheckableLinearLayoutFactory extends UIComponentFactory {
    public static final String TAG_NAME = "com.paypal.android.base.commons.ui.components.CheckableLinearLayout";

    @Override
    public View createComponent(Context context, AttributeSet attrs, DataContext dataContext, CommandContext
        commandContext) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckableLinearLayout);
        int count = a.getIndexCount();
        // Constructed before the count check because both paths return this type; only the
        // bindings depend on the count.
        final CheckableLinearLayout checkableLinearLayout = new CheckableLinearLayout(context, attrs);

        // A count of zero skips all hasValue checks, leaving the layout unbound.
        if (count != 0) {
            if (a.hasValue(R.styleable.CheckableLinearLayout_command)) {
                final String commandName = a.getString(R.styleable.CheckableLinearLayout_command);
                handleCommandBinding(context, commandName, commandContext, a, checkableLinearLayout);
            }

            if (a.hasValue(R.styleable.CheckableLinearLayout_onClick)) {
                final String commandName = a.getString(R.styleable.CheckableLinearLayout_onClick);
                handleClickCommand(context, commandName, commandContext, a, checkableLinearLayout);
            }

            if (a.hasValue(R.styleable.CheckableLinearLayout_onLongClick)) {
                final String commandName = a.getString(R.styleable.CheckableLinearLayout_onLongClick);
                handleLongClickCommand(context, commandName, commandContext, a, checkableLinearLayout);
            }

            if (a.hasValue(R.styleable.CheckableLinearLayout_enabled)) {
                handlePropertyBinding(dataContext, a, checkableLinearLayout, R.styleable.CheckableLinearLayout_enabled);
            }

            if (a.hasValue(R.styleable.CheckableLinearLayout_visibility)) {
                handlePropertyBinding(dataContext, a, checkableLinearLayout, R.styleable.CheckableLinearLayout_visibility);
            }
        }

        // One recycle covers both the bound and unbound paths, so each normal exit releases the
        // array exactly once.
        a.recycle();

        return checkableLinearLayout;
    }
}
