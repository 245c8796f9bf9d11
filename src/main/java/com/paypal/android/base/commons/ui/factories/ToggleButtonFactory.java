/*
 * Builds a ToggleButton for a layout tag. It returns the platform widget when no custom
 * ToggleButton attribute is present. Otherwise it creates the binding-aware component and wires
 * whichever of command, checked, enabled and visibility are set, using the shared
 * UIComponentFactory helpers. No styling step runs here, and the TypedArray is recycled on both
 * paths before the view is returned.
 */
package com.paypal.android.base.commons.ui.factories;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ToggleButton;

import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.base.commons.patterns.mvc.binding.DataContext;
import com.paypal.android.p2pmobile.R;

public class ToggleButtonFactory extends UIComponentFactory{
	
	public static final String TAG_NAME = "ToggleButton";

	@Override
	public View createComponent(Context context, AttributeSet attrs, DataContext dataContext, CommandContext commandContext) {
		final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ToggleButton);
		View resultView = null;
		if(styledAttributes.getIndexCount() == 0){
			resultView = new ToggleButton(context, attrs);
			styledAttributes.recycle();
		}else{
			final com.paypal.android.base.commons.ui.components.ToggleButton view = new com.paypal.android.base.commons.ui.components.ToggleButton(context, attrs);
			resultView = view;
			if(styledAttributes.hasValue(R.styleable.ToggleButton_command)){
				// The command attribute may hold several comma-separated names, and each one is
				// hooked up separately.
				handleCommandBinding(context, styledAttributes.getString(R.styleable.ToggleButton_command), commandContext, styledAttributes, view);
			}
			if(styledAttributes.hasValue(R.styleable.ToggleButton_checked)){
				// Checked, enabled and visibility each become a separate binding, keyed by its
				// styleable index.
				handlePropertyBinding(dataContext, styledAttributes, view, R.styleable.ToggleButton_checked);
			}
			if(styledAttributes.hasValue(R.styleable.ToggleButton_enabled)){
				handlePropertyBinding(dataContext, styledAttributes, view, R.styleable.ToggleButton_enabled);
			}		
			if(styledAttributes.hasValue(R.styleable.ToggleButton_visibility)){
				handlePropertyBinding(dataContext, styledAttributes, view, R.styleable.ToggleButton_visibility);
			}		
			styledAttributes.recycle();
		}
		return resultView;
	}

}
