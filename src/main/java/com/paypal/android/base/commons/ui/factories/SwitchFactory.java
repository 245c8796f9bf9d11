/*
 * Builds the view for a Switch tag. A tag with none of the Switch styleable attributes set gets a
 * plain platform Switch. Any other tag gets the components Switch, with a command bound through
 * the CommandContext and checked, enabled and visibility bound through the DataContext. Unlike the
 * layout factories, it binds no click or long-click commands. The TypedArray is recycled in both
 * branches.
 */
package com.paypal.android.base.commons.ui.factories;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Switch;

import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.base.commons.patterns.mvc.binding.DataContext;
import com.paypal.android.p2pmobile.R;

/**
 * Constructs bound component.
 *
 */
public class SwitchFactory extends UIComponentFactory {

    public static final String TAG_NAME = "Switch";

    /**
     * TargetApi only quiets lint about Switch needing API level 14. It adds no run-time check of
     * the device's level.
     */
    @TargetApi(14)
    @Override
    public View createComponent(Context context, AttributeSet attrs, DataContext dataContext, CommandContext commandContext) {
        View view = null;

        // The number of Switch styleable attributes that the tag sets chooses between the plain
        // and the components Switch.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Switch);

        // create different component based on xml attribute
        if (ta.getIndexCount() == 0) {
            Switch btn = new Switch(context, attrs);
            view = btn;
            ta.recycle();
        } else {
            final com.paypal.android.base.commons.ui.components.Switch btn =
                    new com.paypal.android.base.commons.ui.components.Switch(context, attrs);
            view = btn;

            if (ta.hasValue(R.styleable.Switch_command)) {
                String commandName = ta.getString(R.styleable.Switch_command);
                handleCommandBinding(context, commandName, commandContext, ta, view);
            }

            if (ta.hasValue(R.styleable.Switch_checked)) {
                // Checked state is bound like enabled and visibility, through the property-binding
                // handler with its own styleable index.
                handlePropertyBinding(dataContext, ta, btn, R.styleable.Switch_checked);
            }

            if (ta.hasValue(R.styleable.Switch_enabled)) {
                handlePropertyBinding(dataContext, ta, btn, R.styleable.Switch_enabled);
            }

            if (ta.hasValue(R.styleable.Switch_visibility)) {
                handlePropertyBinding(dataContext, ta, btn, R.styleable.Switch_visibility);
            }

            // Recycled after the last binding that read from ta.
            ta.recycle();
        }

        return view;
    }
}
