/*
 * Builds the view for an ImageButton tag. If the tag carries none of the ImageButton styleable
 * attributes, a plain platform ImageButton is returned. Otherwise the components ImageButton is
 * created and each attribute that is present is wired up. Command, click and long-click names are
 * resolved against the CommandContext, and enabled and visibility are bound to the DataContext.
 * Both branches recycle the TypedArray before returning.
 */
package com.paypal.android.base.commons.ui.factories;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.base.commons.patterns.mvc.binding.DataContext;
import com.paypal.android.p2pmobile.R;

/**
 * Constructs bound component.
 *
 */
public class ImageButtonFactory extends UIComponentFactory {

    public static final String TAG_NAME = "ImageButton";

    @Override
    public View createComponent(Context context, AttributeSet attrs, DataContext dataContext, CommandContext commandContext) {
        View view = null;

        // The attributes are read against the ImageButton styleable, and the number actually set
        // on the tag picks the branch.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ImageButton);

        // create different component based on xml attribute
        if (ta.getIndexCount() == 0) {
            // No styleable attribute is set here, so no binding is needed and the platform class
            // is enough.
            ImageButton imageButton = new ImageButton(context, attrs);
            view = imageButton;
            ta.recycle();
        } else {
            final com.paypal.android.base.commons.ui.components.ImageButton imageButton =
                    new com.paypal.android.base.commons.ui.components.ImageButton(context, attrs);
            view = imageButton;
            if (ta.hasValue(R.styleable.ImageButton_command)) {
                String commandName = ta.getString(R.styleable.ImageButton_command);
                // The handlers take ta and the styleable index or command name, so they must all
                // run before the recycle at the end of this branch.
                handleCommandBinding(context, commandName, commandContext, ta, view);
            }

            if (ta.hasValue(R.styleable.ImageButton_onClick)) {
                String commandName = ta.getString(R.styleable.ImageButton_onClick);
                handleClickCommand(context, commandName, commandContext, ta, view);
            }

            if (ta.hasValue(R.styleable.ImageButton_onLongClick)) {
                String commandName = ta.getString(R.styleable.ImageButton_onLongClick);
                handleLongClickCommand(context, commandName, commandContext, ta, view);
            }

            if (ta.hasValue(R.styleable.ImageButton_enabled)) {
                // Property bindings get the components ImageButton rather than the View reference,
                // unlike the command handlers above.
                handlePropertyBinding(dataContext, ta, imageButton, R.styleable.ImageButton_enabled);
            }

            if (ta.hasValue(R.styleable.ImageButton_visibility)) {
                handlePropertyBinding(dataContext, ta, imageButton, R.styleable.ImageButton_visibility);
            }

            // Recycled once every handler that read from ta has finished.
            ta.recycle();
        }

        return view;
    }
}
