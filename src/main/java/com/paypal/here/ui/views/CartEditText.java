/*
 * An EditText that adds a custom "active" drawable state and reports back-key releases and touch
 * releases to its own single-method listeners. setActive refreshes the drawable state, which makes
 * onCreateDrawableState merge in the active attribute.
 */
package com.paypal.here.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.paypal.android.base.commons.ui.components.EditText;
import com.paypal.here.R;

public class CartEditText extends EditText {

	private final static int[] STATE_ACTIVE = { R.attr.active };
	private BackKeyListener _backKeyListener;
	private boolean _isActive;
	private OnTouchListener _onTouchListener;

	public CartEditText(Context context) {
		super(context);
	}

	public CartEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CartEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isActive() {
		return _isActive;
	}

	public void setActive(boolean active) {
		_isActive = active;
		refreshDrawableState(); // update current state
	}

	/**
	 * This method must be overridden to "inject" the new state for buttons
	 */
	@Override
	protected int[] onCreateDrawableState(int extraSpace) {

		// Request one extra state for the active state
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

		// Add custom active state
		if (_isActive) {
			// Room for this entry was reserved by asking super for extraSpace + 1.
			mergeDrawableStates(drawableState, STATE_ACTIVE);
		}

		return drawableState;
	}

	/**
	 * Toggles enabled, click and long-click together so an item that is not editable takes no
	 * input.
	 */
	public void setIsItemEditable(boolean editable) {
		setEnabled(editable);
		setClickable(editable);
		setLongClickable(editable);
	}

	public void setBackKeyListener(BackKeyListener backKeyListener) {
		_backKeyListener = backKeyListener;
	}

	/**
	 * Takes the nested OnTouchListener, which hides View's type of the same name, so this
	 * overloads rather than replaces View's setter and the callback only runs from onTouchEvent.
	 */
	public void setOnTouchListener(OnTouchListener onTouchListener) {
		_onTouchListener = onTouchListener;
	}

	public OnTouchListener getOnTouchListener() {
		return _onTouchListener;
	}

	public BackKeyListener getBackKeyListener() {
		return _backKeyListener;
	}

	public interface BackKeyListener {
		public void onBackKeyPressed();
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		boolean result;
		// Only the release of back notifies the listener; returning false leaves the key
		// unconsumed so it still reaches the input method.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (_backKeyListener != null)
				_backKeyListener.onBackKeyPressed();
			result = false;
		}
		else {
			result = super.onKeyPreIme(keyCode, event);
		}
		return result;
	}

	private boolean _forceDrawCursor;

	public static interface OnTouchListener {
		public void onTouch();
	}

	public boolean onTouchEvent(MotionEvent event) {
		// The base handling runs first and its result is returned unchanged; the listener is told
		// only on ACTION_UP.
		boolean result = super.onTouchEvent(event);

		if (_onTouchListener != null) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					_onTouchListener.onTouch();
			}
		}

		return result;
	}

	public boolean isForceDrawCursor() {
		return _forceDrawCursor;
	}

	/**
	 * Force showing the cursor
	 */
	public void setForceDrawCursor(boolean forceDrawCursor) {
		_forceDrawCursor = forceDrawCursor;
	}

}
