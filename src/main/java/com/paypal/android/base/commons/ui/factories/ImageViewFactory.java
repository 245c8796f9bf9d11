/*
 * Builds the view for an ImageView tag during inflation. A tag with none of the ImageView
 * styleable attributes set gets a plain platform ImageView. Any other tag gets the components
 * ImageView, with command, click and long-click names bound through the CommandContext and enabled
 * and visibility bound through the DataContext. The TypedArray is recycled in both branches.
 */
package com.paypal.android.base.commons.ui.factories;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.base.commons.patterns.mvc.binding.DataContext;
import com.paypal.android.p2pmobile.R;

/**
 * Constructs bound component.
 *
 */
public class ImageViewFactory extends UIComponentFactory {

    public static final String TAG_NAME = "ImageView";

    @Override
    public View createComponent(Context context, AttributeSet attrs, DataContext dataContext, CommandContext commandContext){
        View view = null;

        // The attributes are resolved against the ImageView styleable. Its index count, the number
        // of those attributes present on the tag, selects the class to build.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ImageView);

        // create different component based on xml attribute
        if (ta.getIndexCount() == 0) {
            // This is the path with no attributes present, so the view is returned with no binding
            // attached.
            ImageView imageView = new ImageView(context, attrs);
            view = imageView;
            ta.recycle();
        } else {
            final com.paypal.android.base.commons.ui.components.ImageView imageView =
                    new com.paypal.android.base.commons.ui.components.ImageView(context, attrs);
            view = imageView;
            if (ta.hasValue(R.styleable.ImageView_command)) {
                String commandName = ta.getString(R.styleable.ImageView_command);
                // Each handler is called only when hasValue confirms its attribute, so a missing
                // command name never reaches it.
                handleCommandBinding(context, commandName, commandContext, ta, view);
            }

            if (ta.hasValue(R.styleable.ImageView_onClick)) {
                String commandName = ta.getString(R.styleable.ImageView_onClick);
                handleClickCommand(context, commandName, commandContext, ta, view);
            }

            if (ta.hasValue(R.styleable.ImageView_onLongClick)) {
                String commandName = ta.getString(R.styleable.ImageView_onLongClick);
                handleLongClickCommand(context, commandName, commandContext, ta, view);
            }

            if (ta.hasValue(R.styleable.ImageView_enabled)) {
                // Enabled and visibility bind to the components ImageView, which the handler needs
                // as the target type.
                handlePropertyBinding(dataContext, ta, imageView, R.styleable.ImageView_enabled);
            }

            if (ta.hasValue(R.styleable.ImageView_visibility)) {
                handlePropertyBinding(dataContext, ta, imageView, R.styleable.ImageView_visibility);
            }

            // Recycled after all reads; ta is not touched after this point.
            ta.recycle();
        }

        return view;
    }
}
