/*
 * Builds an AutoResizeEditText from XML attributes and binds its command, click, long-click, text
 * and visibility attributes to the command and data contexts. When a formatter name is given and
 * the data context resolves it, the formatter is attached as a text watcher through
 * handleFormatter. An optional update trigger is then applied to the view. The styled attribute
 * array is recycled on both paths.
 */
package com.paypal.android.base.commons.ui.factories;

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
import com.paypal.android.base.commons.ui.components.AutoResizeEditText;
import com.paypal.android.base.commons.validation.Assert;
import com.paypal.android.p2pmobile.R;

/**
 * Creates instances of AutoResizeEditText widget.
 */
public class AutoResizeEditTextFactory extends AbstractEditTextViewFactory {
    public static final String TAG_NAME = "com.paypal.android.base.commons.ui.components.AutoResizeEditText";

    @Override
    public View createComponent(Context context, AttributeSet attrs, DataContext dataContext,
                                CommandContext commandContext) {
        AutoResizeEditText autoResizeEditText;
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoResizeEditText);

        // Zero means none of this styleable's attributes are set, so the view is created with no
        // bindings.
        int count = a.getIndexCount();
        if (count == 0) {
            autoResizeEditText = new AutoResizeEditText(context, attrs);
            a.recycle();
        } else {
            autoResizeEditText = new AutoResizeEditText(context, attrs);

            if (a.hasValue(R.styleable.AutoResizeEditText_command)) {
                final String commandName = a.getString(R.styleable.AutoResizeEditText_command);
                handleCommandBinding(context, commandName, commandContext, a, autoResizeEditText);
            }

            if (a.hasValue(R.styleable.AutoResizeEditText_onClick)) {
                final String commandName = a.getString(R.styleable.AutoResizeEditText_onClick);
                handleClickCommand(context, commandName, commandContext, a, autoResizeEditText);
            }

            if (a.hasValue(R.styleable.AutoResizeEditText_onLongClick)) {
                final String commandName = a.getString(R.styleable.AutoResizeEditText_onLongClick);
                handleLongClickCommand(context, commandName, commandContext, a, autoResizeEditText);
            }

            if (a.hasValue(R.styleable.AutoResizeEditText_text)) {
                handlePropertyBinding(dataContext, a, autoResizeEditText, R.styleable.AutoResizeEditText_text);
            }

            if (a.hasValue(R.styleable.AutoResizeEditText_visibility)) {
                handlePropertyBinding(dataContext, a, autoResizeEditText, R.styleable.AutoResizeEditText_visibility);
            }

            // Check for a String formatter
            if (a.hasValue(R.styleable.AutoResizeEditText_formatter)) {
                // The formatter is looked up by the name stored in the attribute; an empty
                // Optional means nothing is attached and no error is raised.
                final Optional<PropertyValueFormatter> converter = dataContext.getPropertyFormatter(a.getString(R.styleable.AutoResizeEditText_formatter));
                if (converter.hasValue()) {
                    // The cast below assumes this check passed, since the watcher formats plain
                    // strings.
                    Assert.Argument.isValid(converter.getValue() instanceof StringFormatter, "Invalid PropertyValueFormatter, only StringFormatter is supported!");

                    // The integer indexes FormatterType.values(): 0 is onTextChanged, 1 (the
                    // default) is afterTextChanged and 2 is beforeTextChanged. Any other value
                    // makes getFormatterType throw an IndexOutOfBoundsException.
                    final int formatterType = a.getInteger(R.styleable.AutoResizeEditText_formatterType, 1);
                    // handleFormatter goes through buildWatcher, which this class inherits from
                    // AbstractEditTextViewFactory, so the watcher casts the view to EditText.
                    handleFormatter(autoResizeEditText, (StringFormatter) converter.getValue(), AbstractTextViewFactory.FormatterType.getFormatterType(formatterType));
                }
            }

            if (a.hasValue(R.styleable.AutoResizeEditText_updatedSourceTrigger)) {
                // The stored integer is converted to a trigger by
                // TextComponent.UpdateSourceTrigger.getUpdateSourceTrigger.
                final int updateSourceTrigger = a.getInteger(R.styleable.AutoResizeEditText_updatedSourceTrigger, 1);
                autoResizeEditText.setUpdateSourceTrigger(TextComponent.UpdateSourceTrigger.getUpdateSourceTrigger(updateSourceTrigger));
            }

            a.recycle();
        }

        return autoResizeEditText;

    }
}
