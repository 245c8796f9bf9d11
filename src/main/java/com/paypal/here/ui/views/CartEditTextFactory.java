/*
 * Builds a CartEditText from layout attributes and wires each attribute that is present to the
 * data and command contexts through the AbstractTextViewFactory helpers. Click, touch and
 * long-click attributes become command bindings, and text and hint become property bindings. The
 * formatter, update trigger, active and cursor flags are applied directly, and absent attributes
 * leave the view's defaults.
 */
package com.paypal.here.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.base.commons.patterns.mvc.binding.DataContext;
import com.paypal.android.base.commons.patterns.mvc.binding.TextComponent;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyValueFormatter;
import com.paypal.android.base.commons.patterns.mvc.model.StringFormatter;
import com.paypal.android.base.commons.ui.factories.AbstractTextViewFactory;
import com.paypal.android.base.commons.validation.Assert;
import com.paypal.here.R;

public class CartEditTextFactory extends AbstractTextViewFactory{

	/**
	 * Equals the fully qualified name of CartEditText.
	 */
	public static final String TAG_NAME = "com.paypal.here.ui.views.CartEditText";

	@Override
	public View createComponent(Context context, AttributeSet attrs, DataContext dataContext,
			CommandContext commandContext) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CartEditText);
		CartEditText editText = new CartEditText(context, attrs);
		if (a.hasValue(R.styleable.CartEditText_click)) {
			// The TypedArray is handed to each helper, so it is recycled only after every
			// attribute has been processed.
			handleCommandBinding(context, a.getString(R.styleable.CartEditText_click), commandContext, a, editText);
		}
		if (a.hasValue(R.styleable.CartEditText_onTouchCommand)) {
            // The touch command is bound through the click helper.
            handleClickCommand(context, a.getString(R.styleable.CartEditText_onTouchCommand), commandContext, a, editText);
        }
		if (a.hasValue(R.styleable.CartEditText_longClick)) {
			handleLongClickCommand(context, a.getString(R.styleable.CartEditText_longClick), commandContext, a, editText);
		}
		if (a.hasValue(R.styleable.CartEditText_text)) {
			handlePropertyBinding(dataContext, a, editText, R.styleable.CartEditText_text);
		}
		if (a.hasValue(R.styleable.CartEditText_hint)) {
			handlePropertyBinding(dataContext, a, editText, R.styleable.CartEditText_hint);
		}
		if (a.hasValue(R.styleable.CartEditText_formatter)) {
			// A formatter name that the data context cannot resolve is skipped silently; one that
			// resolves to anything other than a StringFormatter fails the assertion.
			Optional<PropertyValueFormatter> formatter = dataContext.getPropertyFormatter(a.getString(R.styleable.CartEditText_formatter));
			if (formatter.hasValue()) {
				Assert.Argument
						.isValid(formatter.getValue() instanceof StringFormatter,
								"Invalid PropertyValueFormatter, only StringFormatter is supported!");
				// The formatter type defaults to 1 when the attribute is missing.
				handleFormatter(editText, (StringFormatter) formatter.getValue(),
						AbstractTextViewFactory.FormatterType.
							getFormatterType(a.getInteger(R.styleable.CartEditText_formatterType, 1)));
			}
		}
		if (a.hasValue(R.styleable.CartEditText_updateSourceTrigger)) {
			// The update trigger is read as an integer, defaulting to 1, and mapped to an
			// UpdateSourceTrigger.
			editText.setUpdateSourceTrigger(TextComponent.UpdateSourceTrigger
					.getUpdateSourceTrigger(a.getInteger(R.styleable.CartEditText_updateSourceTrigger, 1)));
		}
		if (a.hasValue(R.styleable.CartEditText_active)) {
			editText.setActive(a.getBoolean(R.styleable.CartEditText_active, false));
		}
		if (a.hasValue(R.styleable.CartEditText_forceDrawCursor)) {
			editText.setForceDrawCursor(a.getBoolean(R.styleable.CartEditText_forceDrawCursor, false));
		}

		a.recycle();
		return editText;
	}
}
