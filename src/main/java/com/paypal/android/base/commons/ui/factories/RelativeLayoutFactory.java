/*
 * Builds the view for a RelativeLayout tag during inflation. If the tag sets none of the
 * RelativeLayout styleable attributes, it returns a plain platform RelativeLayout. Otherwise it
 * builds the components RelativeLayout, binds command, enabled, visibility, click and long-click
 * for the attributes that are present, and then recycles the TypedArray. Commands are resolved
 * through the CommandContext and properties through the DataContext.
 */
package com.paypal.android.base.commons.ui.factories;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.base.commons.patterns.mvc.binding.DataContext;
import com.paypal.android.p2pmobile.R;

/**
 * Constructs bound component.
 *
 */
public class RelativeLayoutFactory extends UIComponentFactory {

    public static final String TAG_NAME = "RelativeLayout";

    @Override
    public View createComponent(Context context, AttributeSet attrs, DataContext dataContext, CommandContext commandContext){
        View view = null;

        // Only attributes from the RelativeLayout styleable count toward getIndexCount, and that
        // count picks the branch.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RelativeLayout);

        // create different component based on xml attribute
        if (ta.getIndexCount() == 0) {
            // A count of 0 means nothing on the tag needs binding, so the platform class is used
            // and ta is freed at once.
            view = new RelativeLayout(context, attrs);
            ta.recycle();
        } else {
            final com.paypal.android.base.commons.ui.components.RelativeLayout relativeLayout =
                    new com.paypal.android.base.commons.ui.components.RelativeLayout(context, attrs);
            view = relativeLayout;
            if (ta.hasValue(R.styleable.RelativeLayout_command)) {
                String commandName = ta.getString(R.styleable.RelativeLayout_command);
                // The command binding runs first, before the property bindings and the click
                // handlers, each guarded by its own hasValue check.
                handleCommandBinding(context, commandName, commandContext, ta, view);
            }

            if (ta.hasValue(R.styleable.RelativeLayout_enabled)) {
                // Property bindings receive the components RelativeLayout and the styleable index
                // of the attribute being bound.
                handlePropertyBinding(dataContext, ta, relativeLayout, R.styleable.RelativeLayout_enabled);
            }

            if (ta.hasValue(R.styleable.RelativeLayout_visibility)) {
                handlePropertyBinding(dataContext, ta, relativeLayout, R.styleable.RelativeLayout_visibility);
            }

            if (ta.hasValue(R.styleable.RelativeLayout_onClick)) {
                String commandName = ta.getString(R.styleable.RelativeLayout_onClick);
                // Click and long-click commands are looked up by name in the same commandContext
                // as the command binding.
                handleClickCommand(context, commandName, commandContext, ta, view);
            }

            if (ta.hasValue(R.styleable.RelativeLayout_onLongClick)) {
                String commandName = ta.getString(R.styleable.RelativeLayout_onLongClick);
                handleLongClickCommand(context, commandName, commandContext, ta, view);
            }

            // Recycled only after every handler that received ta has returned.
            ta.recycle();
        }

        return view;
    }
}
