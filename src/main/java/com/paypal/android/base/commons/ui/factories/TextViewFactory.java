/*
 * Builds the TextView for a layout tag, choosing the platform widget when none of the custom
 * TextView attributes are set and the binding-aware component otherwise. On the custom path each
 * attribute that is present is wired through the base-class helpers in turn: commands and click
 * handlers against the CommandContext, text and visibility bindings and a formatter against the
 * DataContext, then the update trigger and font fitting, and finally styling. The TypedArray is
 * recycled on both paths after its last use.
 */
package com.paypal.android.base.commons.ui.factories;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.base.commons.patterns.mvc.binding.DataContext;
import com.paypal.android.base.commons.patterns.mvc.binding.TextComponent;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyValueFormatter;
import com.paypal.android.base.commons.patterns.mvc.model.StringFormatter;
import com.paypal.android.base.commons.validation.Assert;
import com.paypal.android.p2pmobile.R;

public class TextViewFactory extends AbstractTextViewFactory{
	
	public static final String TAG_NAME = "TextView";
	
	public TextViewFactory() {}

	@Override
	public View createComponent(Context context, AttributeSet attrs, DataContext dataContext, CommandContext commandContext) {
		TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.TextView);
		View resultView = null;
		// An index count of zero means the XML sets none of the custom attributes, so a plain
		// android TextView is enough; it still gets the same styling call.
		if(styledAttributes.getIndexCount() == 0){
			final TextView view = new TextView(context, attrs);
			resultView = view;
			stylize(context, attrs, styledAttributes, view, android.R.attr.textViewStyle, R.attr.typeface);			
			styledAttributes.recycle();
		}else{
			final com.paypal.android.base.commons.ui.components.TextView view = new com.paypal.android.base.commons.ui.components.TextView(context, attrs);
			resultView = view;
			if(styledAttributes.hasValue(R.styleable.TextView_command)){
				handleCommandBinding(context, styledAttributes.getString(R.styleable.TextView_command), commandContext, styledAttributes, view);
			}
			if(styledAttributes.hasValue(R.styleable.TextView_onClick)){
				handleClickCommand(context, styledAttributes.getString(R.styleable.TextView_onClick), commandContext, styledAttributes, view);
			}
			if(styledAttributes.hasValue(R.styleable.TextView_onLongClick)){
				handleLongClickCommand(context, styledAttributes.getString(R.styleable.TextView_onLongClick), commandContext, styledAttributes, view);
			}
			if(styledAttributes.hasValue(R.styleable.TextView_text)){
				// Each binding is stored on the view under its own styleable index, so text and
				// visibility stay separate bindings on one component.
				handlePropertyBinding(dataContext, styledAttributes, view, R.styleable.TextView_text);
			}
			if(styledAttributes.hasValue(R.styleable.TextView_visibility)){
				handlePropertyBinding(dataContext, styledAttributes, view, R.styleable.TextView_visibility);
			}
			if(styledAttributes.hasValue(R.styleable.TextView_formatter)){
				// The attribute names a formatter registered in the DataContext; an unknown name
				// yields an absent Optional and the attribute is skipped without error.
				final Optional<PropertyValueFormatter> valueFormatter = dataContext.getPropertyFormatter(styledAttributes.getString(R.styleable.TextView_formatter));
				
				if(valueFormatter.hasValue()){
					// Only StringFormatter instances pass this assertion. When formatterType is
					// missing, the integer 1 is handed to FormatterType.getFormatterType.
					Assert.Argument.isValid(valueFormatter.getValue() instanceof StringFormatter, "Invalid PropertyValueFormatter, only StringFormatter is supported!");
					handleFormatter(view, (StringFormatter)valueFormatter.getValue(), FormatterType.getFormatterType(styledAttributes.getInteger(R.styleable.TextView_formatterType, 1)));
				}
			}
			if(styledAttributes.hasValue(R.styleable.TextView_updatedSourceTrigger)){
				view.setUpdateSourceTrigger(TextComponent.UpdateSourceTrigger.getUpdateSourceTrigger(styledAttributes.getInteger(R.styleable.TextView_updatedSourceTrigger, 1)));
			}
			if(styledAttributes.hasValue(R.styleable.TextView_adjustsFontSizeToFitWidth)){
				view.setAdjustsFontSizeToFitWidth(styledAttributes.getBoolean(R.styleable.TextView_adjustsFontSizeToFitWidth, false));
			}
			// Styling comes after all bindings, and recycle must follow it because stylize still
			// receives the TypedArray, which can't be read once recycled.
			stylize(context, attrs, styledAttributes, view, android.R.attr.textViewStyle, R.attr.typeface);
			styledAttributes.recycle();			
		}
		return resultView;
	}

}
