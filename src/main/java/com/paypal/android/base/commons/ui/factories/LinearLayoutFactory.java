/*
 * Builds the view for a LinearLayout tag. When the tag sets none of the LinearLayout styleable
 * attributes, it returns a plain platform LinearLayout. Otherwise it builds the components
 * LinearLayout and hands each attribute that is present to the inherited handlers: command, click
 * and long-click against the CommandContext, and enabled and visibility against the DataContext.
 * The TypedArray is recycled before the view is returned.
 */
package com.paypal.android.base.commons.ui.factories;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.base.commons.patterns.mvc.binding.DataContext;
import com.paypal.android.p2pmobile.R;

/**
 * Constructs bound component.
 *
 */
public class LinearLayoutFactory extends UIComponentFactory {

    public static final String TAG_NAME = "LinearLayout";

    @Override
    public View createComponent(Context context, AttributeSet attrs, DataContext dataContext, CommandContext commandContext){
        View view = null;

        // Only attributes from the LinearLayout styleable are counted, so a tag can carry other
        // attributes and still take the plain branch.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LinearLayout);

        // create different component based on xml attribute
        if (ta.getIndexCount() == 0) {
            // The plain layout gets no bindings. ta was read only for its count and is recycled at
            // once.
            view = new LinearLayout(context, attrs);
            ta.recycle();
        } else {
            final com.paypal.android.base.commons.ui.components.LinearLayout linearLayout =
                    new com.paypal.android.base.commons.ui.components.LinearLayout(context, attrs);
            view = linearLayout;
            if (ta.hasValue(R.styleable.LinearLayout_command)) {
                String commandName = ta.getString(R.styleable.LinearLayout_command);
                // Command handlers take the View reference. The enabled and visibility bindings
                // below take the components layout.
                handleCommandBinding(context, commandName, commandContext, ta, view);
            }

            if (ta.hasValue(R.styleable.LinearLayout_onClick)) {
                String commandName = ta.getString(R.styleable.LinearLayout_onClick);
                handleClickCommand(context, commandName, commandContext, ta, view);
            }

            if (ta.hasValue(R.styleable.LinearLayout_onLongClick)) {
                String commandName = ta.getString(R.styleable.LinearLayout_onLongClick);
                handleLongClickCommand(context, commandName, commandContext, ta, view);
            }

            if (ta.hasValue(R.styleable.LinearLayout_enabled)) {
                // Enabled and visibility are bound only when the tag names them. Otherwise the
                // layout keeps the values set by its constructor from attrs.
                handlePropertyBinding(dataContext, ta, linearLayout, R.styleable.LinearLayout_enabled);
            }

            if (ta.hasValue(R.styleable.LinearLayout_visibility)) {
                handlePropertyBinding(dataContext, ta, linearLayout, R.styleable.LinearLayout_visibility);
            }

            // Recycled after the last handler that read from ta.
            ta.recycle();
        }

        return view;
    }
}
