/*
 * EditText that binds its text both ways and its text color one way through a BindingConnector.
 * Incoming PropertyChangeEvents update the view. Edits reach the text binding when the view loses
 * focus under the default lostFocus trigger, or on every text change under any other trigger set
 * with setUpdateSourceTrigger.
 */
package com.paypal.android.base.commons.ui.components;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.util.AttributeSet;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.mvc.binding.Binding;
import com.paypal.android.base.commons.patterns.mvc.binding.BindingConnector;
import com.paypal.android.base.commons.patterns.mvc.binding.PropertyChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.binding.TextComponent;
import com.paypal.android.p2pmobile.R;

/**
 * EditText with data binding for its text and text color.
 */
public class EditText extends android.widget.EditText implements TextComponent
{
	private final BindingConnector _binding = new BindingConnector();
	/**
	 * Defaults to lostFocus, so until another trigger is set, edits are pushed to the source only
	 * when focus leaves the view.
	 */
	private TextComponent.UpdateSourceTrigger _trigger = UpdateSourceTrigger.lostFocus;

	public EditText(Context context)
	{
		super(context);
	}

	public EditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public EditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
	{
		super.onFocusChanged(focused, direction, previouslyFocusedRect);

		if(_trigger.equals(UpdateSourceTrigger.lostFocus) && !focused)
		{
			Optional<Binding> boundText = _binding.getBinding(R.styleable.EditText_text);
			if(boundText.hasValue())
			{
				Editable editText = getText();
				boundText.getValue().notifyTargetUpdated(editText.toString());
			}
		}
	}

	@Override
	protected void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// The superclass constructor can call onTextChanged before this class's field initializers
		// run, while _binding is still null. The check then short-circuits before _trigger, which
		// is also still null, is read.
		if(_binding != null && !_trigger.equals(UpdateSourceTrigger.lostFocus))
		{
			Optional<Binding> binding = _binding.getBinding(R.styleable.EditText_text);
			if(binding.hasValue())
			{
				binding.getValue().notifyTargetUpdated(s.toString());
			}
		}
	}

	@Override
	public void propertyChanged(PropertyChangeEvent event)
	{
		if(_binding.containsBinding(event._binding))
		{
			int attribute = _binding.getBindingAttribute(event._binding);
			if(attribute == R.styleable.EditText_text)
			{
				String text = (String)event.newValue;
				// Skipping an unchanged value keeps setText from firing onTextChanged and echoing
				// the same text back to the binding under a per-change trigger.
				if(!getText().toString().equals(text))
				{
					setText(text);
				}
			}
			else if(attribute == R.styleable.EditText_textColor)
			{
				int color = (Integer)event.newValue;
				setTextColor(color);
			}
		}

	}

	@Override
	public void addBinding(int attributeId, Binding binding)
	{
		_binding.addBinding(attributeId, binding);
	}

	@Override
	public void setUpdateSourceTrigger(UpdateSourceTrigger update)
	{
		_trigger = update;
	}

	@Override
	public UpdateSourceTrigger getUpdateSourceTrigger()
	{
		return _trigger;
	}
}
