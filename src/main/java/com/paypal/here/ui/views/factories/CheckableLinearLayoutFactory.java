/*
 * Builds a CheckableLinearLayout from layout attributes and wires its bindings through the
 * UIComponentFactory helpers. createComponent reads the CheckableLinearLayout styleable,
 * constructs the view with the same attributes, then passes each present styleable index to a
 * command handler with the CommandContext or to a property-binding handler with the DataContext.
 */
package com.paypal.here.ui.views.factories;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.base.commons.patterns.mvc.binding.DataContext;
import com.paypal.android.base.commons.ui.factories.UIComponentFactory;
import com.paypal.here.R;
import com.paypal.here.ui.views.CheckableLinearLayout;

/**
 * UIComponentFactory for CheckableLinearLayout.
 */
public class CheckableLinearLayoutFactory extends UIComponentFactory{

    /**
     * Equals the fully qualified name of the CheckableLinearLayout class this factory builds.
     */
    public static final String TAG_NAME = "com.paypal.here.ui.views.CheckableLinearLayout";

    @Override
    public View createComponent(Context context, AttributeSet attrs, DataContext dataContext, CommandContext commandContext) {

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckableLinearLayout);
        CheckableLinearLayout view = new CheckableLinearLayout(context, attrs);

        // When no styleable attribute is set, no handler runs and the view is returned unbound.
        if (a.getIndexCount() != 0) {

            if (a.hasValue(0)) {
                handleCommandBinding(context, a.getString(0), commandContext, a, view);
            }

            if (a.hasValue(2)) {
                handleClickCommand(context, a.getString(2), commandContext, a, view);
            }

            if (a.hasValue(3)) {
                handleLongClickCommand(context, a.getString(3), commandContext, a, view);
            }

            // Indices 1 and 4 share one property-binding handler, which is given the index so it
            // reads the matching attribute; both run after the three command handlers.
            if(a.hasValue(1)){
                handlePropertyBinding(dataContext, a, view, 1);
            }
            if (a.hasValue(4)) {
                handlePropertyBinding(dataContext, a, view, 4);
            }
            a.recycle();
        }
        return view;
    }
}
