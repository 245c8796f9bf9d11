package com.paypal.android.base.commons.ui.components;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Puts a Button up that shrinks its text from the original size
 * to fit between the edges of a layout.
 */
public class AutoResizeButton extends Button
{
	/**
	 * Caches the original text size.
	 */
	private float _originalTextSize;
	/**
	 * Caches the width to fit the Button within.
	 */
	private int _width = 0;

	public AutoResizeButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public AutoResizeButton(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public AutoResizeButton(Context context)
	{
		this(context, null);
	}

	@Override
	public void setTextSize(float size)
	{
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	public void setTextSize(int unit, float size)
	{
		// Every unit argument is ignored and the size is taken as pixels, so both overloads take
		// raw pixel values, the same unit getTextSize returns.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		_width = w;
		// Setting the same text again reruns the fitting in setText against the new width.
		setText(getText());
	}

	@Override
	public void setText(CharSequence text, BufferType type)
	{
		super.setText(text, type);
		// A size of zero or less means the original size has not been captured yet, so it is read
		// once, from the first text set.
		if(_originalTextSize <= 0)
		{
			_originalTextSize = getTextSize();
		}
		// Before the first size change the width is 0 and the text keeps its current size.
		if(_width > 0)
		{
			setTextSize(_originalTextSize);
			String str = text.toString();
			int chars = str.length();
			int maxChar = maxCharLength(str);
			int i = 0;
			// Shrinks in 8-pixel steps until breakText fits every character or the next size would
			// not be positive. The first pass uses the original size, so an original of 40 tries
			// 40, 32, 24 and so on.
			while(maxChar < chars && _originalTextSize - i > 0)
			{
				setTextSize(_originalTextSize - i);
				i += 8;
				maxChar = maxCharLength(str);
			}
		}
		invalidate();
	}

	public int maxCharLength(String str)
	{
		float size = getTextSize();
		Paint paint = new Paint();
		paint.setTextSize(size);
		// Returns how many characters fit within _width at the current text size.
		return paint.breakText(str, true, _width, null);
	}
}
