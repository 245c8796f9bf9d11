/*
 * Builds the view for an EditText tag while a layout is inflated. It reads the tag against the
 * EditText styleable. When the tag sets none of those attributes, it returns a plain platform
 * EditText. Otherwise it returns the EditText from the components package and hands each attribute
 * that is present to the inherited command, click, long-click, property-binding or formatter
 * handlers. Both branches call stylize with the platform edit-text style and the typeface
 * attribute before they recycle the TypedArray.
 */
package com.paypal.android.base.commons.ui.factories;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.base.commons.patterns.mvc.binding.DataContext;
import com.paypal.android.base.commons.patterns.mvc.binding.TextComponent;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyValueFormatter;
import com.paypal.android.base.commons.patterns.mvc.model.StringFormatter;
import com.paypal.android.base.commons.validation.Assert;
import com.paypal.android.p2pmobile.R;

/**
 * Constructs bound component.
 *
 */
public class EditTextFactory extends AbstractEditTextViewFactory {

    /**
     * Key that ComponentFactoryMapper registers this factory under. It must equal the XML tag text
     * exactly, because the lookup is a plain map key match.
     */
    public static final String TAG_NAME = "EditText";

    @Override
    public View createComponent(Context context, AttributeSet attrs, DataContext dataContext, CommandContext commandContext) {
        View view;

        // getIndexCount counts only the attributes from this styleable that the tag actually sets,
        // so it alone decides which of the two view classes is built.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EditText);

        if (ta.getIndexCount() == 0) {
            EditText editText = new EditText(context, attrs);
            view = editText;
            // stylize receives ta, so it has to run before recycle; after recycle ta must not be
            // read again.
            stylize(context, attrs, ta, editText, android.R.attr.editTextStyle, R.attr.typeface);
            ta.recycle();
        } else {
            com.paypal.android.base.commons.ui.components.EditText editText =
                    new com.paypal.android.base.commons.ui.components.EditText(context, attrs);
            view = editText;
            // Each block below runs only when its attribute is present. A tag that sets just one
            // of these attributes gets only that one binding.
            if (ta.hasValue(R.styleable.EditText_command)) {
                String commandName = ta.getString(R.styleable.EditText_command);
                handleCommandBinding(context, commandName, commandContext, ta, editText);
            }

            if (ta.hasValue(R.styleable.EditText_onClick)) {
                String commandName = ta.getString(R.styleable.EditText_onClick);
                handleClickCommand(context, commandName, commandContext, ta, editText);
            }

            if (ta.hasValue(R.styleable.EditText_onLongClick)) {
                String commandName = ta.getString(R.styleable.EditText_onLongClick);
                handleLongClickCommand(context, commandName, commandContext, ta, editText);
            }

            if (ta.hasValue(R.styleable.EditText_text)) {
                // Text and visibility both go through the same property-binding handler and differ
                // only in the styleable index passed.
                handlePropertyBinding(dataContext, ta, editText, R.styleable.EditText_text);
            }

            if (ta.hasValue(R.styleable.EditText_visibility)) {
                handlePropertyBinding(dataContext, ta, editText, R.styleable.EditText_visibility);
            }

            if (ta.hasValue(R.styleable.EditText_formatter)) {
                String formatterName = ta.getString(R.styleable.EditText_formatter);
                // An unknown formatter name yields an absent Optional, and the formatter attribute
                // is then skipped without any error.
                Optional<PropertyValueFormatter> formatterOptional = dataContext.getPropertyFormatter(formatterName);
                if (formatterOptional.hasValue()) {
                    PropertyValueFormatter formatter = formatterOptional.getValue();
                    // Only StringFormatter instances pass this check, which also makes the cast
                    // further down sound.
                    Assert.Argument.isValid(formatter instanceof StringFormatter,
                            "Invalid PropertyValueFormatter, only StringFormatter is supported!");

                    // formatterType is read without a hasValue guard, so a tag that names a
                    // formatter but no formatterType uses type 1.
                    int type = ta.getInteger(R.styleable.EditText_formatterType, 1);
                    AbstractTextViewFactory.FormatterType formatterType = AbstractTextViewFactory.FormatterType.getFormatterType(type);

                    handleFormatter(editText, (StringFormatter) formatter, formatterType);
                }
            }

            if (ta.hasValue(R.styleable.EditText_updatedSourceTrigger)) {
                // The integer is turned into a TextComponent.UpdateSourceTrigger and set on the
                // view. Only the components EditText has setUpdateSourceTrigger, which is why this
                // step lives in this branch.
                int type = ta.getInteger(R.styleable.EditText_updatedSourceTrigger, 1);
                TextComponent.UpdateSourceTrigger trigger = TextComponent.UpdateSourceTrigger.getUpdateSourceTrigger(type);
                editText.setUpdateSourceTrigger(trigger);
            }

            stylize(context, attrs, ta, editText, android.R.attr.editTextStyle, R.attr.typeface);

            // Recycled only after stylize and every handler that was given ta have returned.
            ta.recycle();
        }
        return view;
    }
}
