package com.paypal.here.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.paypal.here.R;

/**
 * EditText which scales the text so that it fits within the bounds of the view, if it does not already fit.
 * Please make note of the minimum size constraint that was set on this view. This will be used to calculate
 * the size the font can be scaled to.
 * Code instantiation should look like:
 * AutoResizeEditText textView = new AutoResizeEditText(this);
 * textView.setMinTextSize(12);
 */
public class AutoResizeEditText extends EditText {

	/* Real defaults */
    private float _maxTextSize;
    private float _minTextSize;

    private Paint _textPaint;

    private float _scaledDensity;
    
    private float _preferredTextSize;
    
    public AutoResizeEditText(Context context) {
        this(context, null);
    }

    public AutoResizeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.autoScaleTextViewStyle);
    }

    public AutoResizeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        _textPaint = new Paint();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoScaleTextView, defStyle, 0);
        // getDimension returns pixels, so the fallback of 10 is 10px.
        _minTextSize = a.getDimension(R.styleable.AutoScaleTextView_minTextSize, 10);
        // Max size is defaulting to the intially configured size
        _preferredTextSize = getTextSize();
        _scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        // The maximum falls back to the configured text size in pixels.
        _maxTextSize = a.getDimension(R.styleable.AutoScaleTextView_maxTextSize, _preferredTextSize);
        a.recycle();
    }

    @Override
    public void setTextSize(float size) {
    	float max = getMaxSize(size);
    	if (size <= max) {
        	// super.setTextSize(float) reads its argument as sp, so pixels are divided by
        	// scaledDensity. For example, 30px at scaledDensity 2 becomes 15sp.
        	_preferredTextSize = size / _scaledDensity;
    		super.setTextSize(_preferredTextSize);
    	}
    }


    public void setMinTextSize(float minTextSize) {
        this._minTextSize = minTextSize;
    }
    
    @Override
	protected void onTextChanged(final CharSequence text, final int start, final int before,
			final int after) {
    	refitText(this.getWidth());
	}
    
    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	refitText(w);
	}
    
	/**
	 * returns maximum text size to avoid clipping the right edge.
	 */
	public float getMaxSize(float maxSize) {

		float goalSize = maxSize;
		int textWidth = this.getWidth() ;
		// Added in some padding
		float padding = calculateThreshold();
		float testWidth = textWidth - padding;
		// Before layout the width is 0, so the requested size is returned unchanged.
		if (testWidth <= 0) {
			return goalSize;
		}
		_textPaint.setTextSize(goalSize);
		String text = getText().toString();
		if (_textPaint.measureText(text) >= testWidth) {
			// shrink text
			while (goalSize > _minTextSize && _textPaint.measureText(text) > testWidth) {
				goalSize -= 1;
				if (goalSize <= _minTextSize) {
					goalSize = _minTextSize;
					break;
				}
				_textPaint.setTextSize(goalSize);
			}
		} else {
			// grow text
			// Grows in 1px steps while the next size still fits the padded width and the maximum.
			// The result is the last size that passes both checks.
			_textPaint.setTextSize(goalSize + 1);
			while (goalSize + 1 <= _maxTextSize && testWidth >= _textPaint.measureText(text)) {
				goalSize += 1;
				_textPaint.setTextSize(goalSize + 1);
			}
		}

		return goalSize;
	}

	private float calculateThreshold() {
		float threshold = 0;
		
		if ( getPaddingLeft() > 0 ) {
			threshold = getPaddingLeft();
		} else {
			View parent = (View) getParent();
			if (parent != null && parent.getPaddingLeft() > 0 ) {
				threshold = parent.getPaddingLeft();
			}
		}
		return threshold;
	}
	
	private void refitText(int textWidth) {
		// Skipped until the view has a width. getTextSize() is in pixels, which matches the
		// setTextSize override.
		if (textWidth > 0) {
			// Max size is defaulting to the intially configured size
			_preferredTextSize = getTextSize();
			this.setTextSize(getMaxSize(_preferredTextSize));
		}
	}

}
