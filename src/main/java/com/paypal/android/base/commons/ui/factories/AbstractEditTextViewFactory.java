/*
 * Replaces the base factory's watcher with one that formats an EditText's text through a
 * StringFormatter on onTextChanged or afterTextChanged, depending on the chosen FormatterType. It
 * then writes the result back and moves the cursor to its end. A flag on each watcher stops that
 * write-back from being formatted again.
 */
package com.paypal.android.base.commons.ui.factories;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.model.StringFormatter;

public abstract class AbstractEditTextViewFactory extends AbstractTextViewFactory {

    @Override
    protected TextWatcher buildWatcher(TextView view, StringFormatter converter, FormatterType type) {
        return new ValueWatcher(view, converter, type);
    }

    class ValueWatcher implements TextWatcher {


        private final FormatterType _type;

        private final StringFormatter _converter;

        private boolean _isConverterCallback;

        private final EditText _textView;

        public ValueWatcher(TextView view, StringFormatter converter, FormatterType type) {
            _type = type;
            _converter = converter;
            // The cast means this watcher may only be attached to EditText views; any other
            // TextView throws ClassCastException here.
            _textView = (EditText) view;

        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (_type.equals(FormatterType.onTextChanged)) {
                handleTextEvent(s.toString());
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (_type.equals(FormatterType.afterTextChanged)) {
                handleTextEvent(s.toString());
            }

        }

        private void handleTextEvent(String source) {
            // setText below fires this watcher again; the flag turns that nested call into a
            // no-op, so formatting does not recurse.
            if (!_isConverterCallback) {
                _isConverterCallback = true;

                final String result = _converter.format(source);

                _textView.setText(result);
                _textView.setSelection(result.length());


                // Cleared before onFormatComplete, so any text change made from that callback is
                // formatted again.
                _isConverterCallback = false;

                _converter.onFormatComplete(result);
            }
        }
    }


}
