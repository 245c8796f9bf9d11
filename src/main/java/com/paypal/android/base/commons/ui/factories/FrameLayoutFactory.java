/*
 * Builds the view for a FrameLayout tag during inflation. If the tag sets none of the FrameLayout
 * styleable attributes, it returns a plain platform FrameLayout with nothing bound. Otherwise it
 * builds the components FrameLayout and passes each attribute that is present to the inherited
 * command, property-binding, click or long-click handler. The TypedArray is recycled at the end of
 * whichever branch ran.
 */
package com.paypal.android.base.commons.ui.factories;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.base.commons.patterns.mvc.binding.DataContext;
import com.paypal.android.p2pmobile.R;

/**
 * Constructs bound component.
 *
 */
public class FrameLayoutFactory extends UIComponentFactory {

    public static final String TAG_NAME = "FrameLayout";

    @Override
    public View createComponent(Context context, AttributeSet attrs, DataContext dataContext, CommandContext commandContext){
        View view = null;

        // A tag that sets none of this styleable's attributes gives an index count of 0 and takes
        // the plain branch.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FrameLayout);

        // create different component based on xml attribute
        if (ta.getIndexCount() == 0) {
            view = new FrameLayout(context, attrs);
            ta.recycle();
        } else {
            final com.paypal.android.base.commons.ui.components.FrameLayout linearLayout =
                    new com.paypal.android.base.commons.ui.components.FrameLayout(context, attrs);
            view = linearLayout;
            if (ta.hasValue(R.styleable.FrameLayout_command)) {
                String commandName = ta.getString(R.styleable.FrameLayout_command);
                // The command and click handlers receive the view as a plain View. The property
                // bindings below receive the components type.
                handleCommandBinding(context, commandName, commandContext, ta, view);
            }

            if (ta.hasValue(R.styleable.FrameLayout_enabled)) {
                // Enabled and visibility are bound only when named on the tag, through the same
                // handler with different styleable indexes.
                handlePropertyBinding(dataContext, ta, linearLayout, R.styleable.FrameLayout_enabled);
            }

            if (ta.hasValue(R.styleable.FrameLayout_visibility)) {
                handlePropertyBinding(dataContext, ta, linearLayout, R.styleable.FrameLayout_visibility);
            }

            if (ta.hasValue(R.styleable.FrameLayout_onClick)) {
                String commandName = ta.getString(R.styleable.FrameLayout_onClick);
                // Click and long-click commands are resolved from the same commandContext as the
                // command binding above.
                handleClickCommand(context, commandName, commandContext, ta, view);
            }

            if (ta.hasValue(R.styleable.FrameLayout_onLongClick)) {
                String commandName = ta.getString(R.styleable.FrameLayout_onLongClick);
                handleLongClickCommand(context, commandName, commandContext, ta, view);
            }

            // Recycled after every handler that took ta has returned, and before the view is
            // handed back.
            ta.recycle();
        }

        return view;
    }
}
