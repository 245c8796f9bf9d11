package com.paypal.android.base.commons.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.mvc.binding.Binding;
import com.paypal.android.base.commons.patterns.mvc.binding.BindingConnector;
import com.paypal.android.base.commons.patterns.mvc.binding.PropertyChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.binding.TextComponent;
import com.paypal.android.p2pmobile.R;

/**
 * Puts and EditText Box up that is able to resize its text to fit between the length of the layout
 * which contains it
 */
public class AutoResizeEditText extends EditText implements TextComponent
{
	// Automatically adjusts text size to fit the layout
	private float _minTextSize;

	private float _maxTextSize;

	private float _preferredTextSize;

	private float _scaledDensity;

	private final BindingConnector _binding = new BindingConnector();

	/**
	 * By default the bound source is updated only when the field loses focus.
	 */
	private TextComponent.UpdateSourceTrigger _trigger = UpdateSourceTrigger.lostFocus;

	/**
	 * Paint information used to determine how much space a string takes to
	 * display.
	 */
	private Paint _textPaint;

	public AutoResizeEditText(Context context)
	{
		this(context, null);
	}

	public AutoResizeEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		_textPaint = new Paint();

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.AutoResizeEditText, defStyle, 0);

		// Falls back to 10 pixels when the style sets no minimum.
		_minTextSize = a.getDimension(
				R.styleable.AutoResizeEditText_minAutoTextSize, 10);
		_preferredTextSize = getTextSize();
		// Sizes here are in pixels, and super.setTextSize(float) takes scaled units, so this
		// factor converts between them.
		_scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		// Falls back to the text size the style produced when no maximum is set.
		_maxTextSize = a.getDimension(
				R.styleable.AutoResizeEditText_maxAutoTextSize, _preferredTextSize);
		a.recycle();
	}

	public AutoResizeEditText(Context context, AttributeSet attrs)
	{
		this(context, attrs, R.attr.autoScaleTextViewStyle);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect)
	{
		super.onFocusChanged(focused, direction, previouslyFocusedRect);

		// With the lostFocus trigger, the text is pushed to the source once, when focus leaves.
		if(_trigger.equals(UpdateSourceTrigger.lostFocus) && !focused)
		{
			Optional<Binding> boundText = _binding
					.getBinding(R.styleable.EditText_text);
			if(boundText.hasValue())
			{
				Editable editText = getText();
				boundText.getValue().notifyTargetUpdated(editText.toString());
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

	@Override
	public void setTextSize(float size)
	{
		// The size is applied only when the fitted size for it is at least as large. Pixels are
		// converted to scaled units first, so 48 pixels at a scaled density of 2 becomes 24.
		if(size <= getMaxSize(size))
		{
			_preferredTextSize = size / _scaledDensity;
			super.setTextSize(_preferredTextSize);
		}
	}

	public void setMinTextSize(float minTextSize)
	{
		_minTextSize = minTextSize;
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start,
			final int before, final int after)
	{
		// Refits on every change; before layout the width is 0 and refitText does nothing.
		refitText(this.getWidth());
		// With any trigger other than lostFocus, every change is pushed to the source.
		if(_binding != null && !_trigger.equals(UpdateSourceTrigger.lostFocus))
		{
			Optional<Binding> binding = _binding
					.getBinding(R.styleable.EditText_text);
			if(binding.hasValue())
			{
				binding.getValue().notifyTargetUpdated(text.toString());
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		refitText(w);
	}

	public float getMaxSize(float sizeRequest)
	{
		int width = this.getWidth();
		// Only the left padding of this view, or else of its parent, is taken off the width.
		float availableSpace = width - this.calculateThreshold();
		// If there is no space left, the request is returned unchanged.
		if(availableSpace <= 0)
		{
			return sizeRequest;
		}

		_textPaint.setTextSize(sizeRequest);
		String text = getText().toString();
		// Shrink the text size until it fits within the available width.
		if(_textPaint.measureText(text) >= availableSpace)
		{
			// Shrinks 1 pixel at a time and stops at _minTextSize. For example, a request of 12
			// with a minimum of 10 never goes below 10.
			while(sizeRequest > _minTextSize && _textPaint.measureText(text) > availableSpace)
			{
				sizeRequest--;
				if(sizeRequest <= _minTextSize)
				{
					sizeRequest = _minTextSize;
					break;
				}
				_textPaint.setTextSize(sizeRequest);
			}
			return sizeRequest;
		}
		// Grow the text size while the next size still fits within the available width.
		_textPaint.setTextSize(sizeRequest + 1);
		while(sizeRequest + 1 <= _maxTextSize && availableSpace >= _textPaint.measureText(text))
		{
			// Growth is measured against the available width. The loop ends before the first size
			// above _maxTextSize or the first that overflows, and the last fitting size is returned.
			sizeRequest++;
			_textPaint.setTextSize(sizeRequest + 1);
		}
		return sizeRequest;
	}

	private float calculateThreshold()
	{
		float threshHold = 0;
		if(getPaddingLeft() > 0)
		{
			threshHold = getPaddingLeft();
		}
		else
		{
			// The parent is cast to View; a null parent adds no threshold.
			View view = (View)this.getParent();
			if(view != null)
			{
				if(view.getPaddingLeft() > 0)
				{
					threshHold = view.getPaddingLeft();
				}
			}
		}
		return threshHold;
	}

	/**
	 * Re size the font so the specified text fits in the text box assuming the
	 * text box is the specified width.
	 */
	private void refitText(int width)
	{
		if(width > 0)
		{
			// Reads the current size in pixels so the fit starts from what is shown.
			_preferredTextSize = getTextSize();
			setTextSize(getMaxSize(_preferredTextSize));
		}
	}
}
