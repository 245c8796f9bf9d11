package com.paypal.android.base.commons.ui.components;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.mvc.binding.Binding;
import com.paypal.android.base.commons.patterns.mvc.binding.BindingConnector;
import com.paypal.android.base.commons.patterns.mvc.binding.PropertyChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.binding.TextComponent;
import com.paypal.android.p2pmobile.R;

/**
 * TextView whose text and visibility can be bound to a model, and whose text can shrink to fit
 * its width.
 */
public class TextView extends android.widget.TextView implements TextComponent
{
	private final BindingConnector _binding = new BindingConnector();
	/**
	 * As for EditText, the source is only written when the trigger is not lostFocus.
	 */
	private TextComponent.UpdateSourceTrigger _trigger = UpdateSourceTrigger.lostFocus;

	private boolean _adjustsFontSizeToFitWidth;
	/**
	 * The size in pixels the text is shown at when it fits.
	 */
	private float _preferredTextSize;

	public TextView(Context context)
	{
		super(context);
	}

	public TextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public TextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public void propertyChanged(PropertyChangeEvent event)
	{
		if(_binding.containsBinding(event._binding))
		{
			int attribute = _binding.getBindingAttribute(event._binding);
			if(attribute == R.styleable.TextView_text)
			{
				setText((CharSequence)event.newValue);
			}
			else if(attribute == R.styleable.TextView_visibility)
			{
				int visibility = (Boolean)event.newValue ? View.VISIBLE : View.GONE;
				setVisibility(visibility);
			}
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after)
	{
		// Called from the superclass constructor too, before this class's fields are set.
		if(_binding != null)
		{
			refitText();
			if(!_trigger.equals(UpdateSourceTrigger.lostFocus))
			{
				Optional<Binding> binding = _binding.getBinding(R.styleable.TextView_text);
				if(binding.hasValue())
				{
					binding.getValue().notifyTargetUpdated(text.toString());
				}
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		refitText();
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

	public void setAdjustsFontSizeToFitWidth(boolean adjustsFontSizeToFitWidth)
	{
		_adjustsFontSizeToFitWidth = adjustsFontSizeToFitWidth;
		_preferredTextSize = getTextSize();
		refitText();
	}

	/**
	 * Shrinks the text one pixel at a time from the preferred size until it fits the width inside the
	 * padding. Before layout the width is 0 and nothing changes.
	 */
	private void refitText()
	{
		final int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		if(_adjustsFontSizeToFitWidth && availableWidth > 0)
		{
			final Paint paint = new Paint(getPaint());
			final String text = getText().toString();
			float size = _preferredTextSize;
			paint.setTextSize(size);
			while(size > 1 && paint.measureText(text) > availableWidth)
			{
				size--;
				paint.setTextSize(size);
			}
			if(size != getTextSize())
			{
				setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			}
		}
	}
}
