/*
 * Creates a CheckBox for a CheckBox tag, choosing the platform widget when no CheckBox styleable
 * attributes are set and the app's CheckBox subclass otherwise. On the subclass path the command,
 * checked and visibility attributes are bound to the command and data contexts before the
 * attribute array is recycled.
 */
package com.paypal.android.base.commons.ui.factories;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.base.commons.patterns.mvc.binding.DataContext;
import com.paypal.android.p2pmobile.R;

/**
 * A factory for creating a PayPal Checbox component.
 */
public class CheckBoxFactory extends UIComponentFactory {
    public static final String TAG_NAME = "CheckBox";

    @Override
    public View createComponent(Context context, AttributeSet attrs, DataContext dataContext,
                                CommandContext commandContext) {
        CheckBox checkbox;
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckBox);

        int count = a.getIndexCount();
        // Zero set attributes means no bindings, so the plain platform CheckBox is returned.
        if (count == 0) {
            final CheckBox nativeCheckbox = new CheckBox(context, attrs);
            checkbox = nativeCheckbox;
            a.recycle();
        } else {
            final com.paypal.android.base.commons.ui.components.CheckBox bsCheckBox = new com.paypal.android.base.commons.ui.components.CheckBox(context, attrs);
            checkbox = bsCheckBox;

            if (a.hasValue(R.styleable.CheckBox_command)) {
                final String commandName = a.getString(R.styleable.CheckBox_command);
                handleCommandBinding(context, commandName, commandContext, a, checkbox);
            }

            if (a.hasValue(R.styleable.CheckBox_checked)) {
                // Property bindings get bsCheckBox, the subclass-typed reference, while the
                // command binding above uses the CheckBox-typed local.
                handlePropertyBinding(dataContext, a, bsCheckBox, R.styleable.CheckBox_checked);
            }

            if (a.hasValue(R.styleable.CheckBox_checked)) {
                handlePropertyBinding(dataContext, a, bsCheckBox, R.styleable.CheckBox_checked);
            }

            if (a.hasValue(R.styleable.CheckBox_visibility)) {
                handlePropertyBinding(dataContext, a, bsCheckBox, R.styleable.CheckBox_visibility);
            }

            a.recycle();
        }

        return checkbox;
    }
}
