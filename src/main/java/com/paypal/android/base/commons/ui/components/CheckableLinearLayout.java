package com.paypal.android.base.commons.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

/**
 * Bindable LinearLayout that can be checked, as a row of a list in a choice mode. The checked state
 * shows in its drawable state (state_checked).
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable
{
	private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

	private boolean _checked;

	public CheckableLinearLayout(Context context)
	{
		super(context);
	}

	public CheckableLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void setChecked(boolean checked)
	{
		if(_checked != checked)
		{
			_checked = checked;
			refreshDrawableState();
		}
	}

	@Override
	public boolean isChecked()
	{
		return _checked;
	}

	@Override
	public void toggle()
	{
		setChecked(!_checked);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace)
	{
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if(_checked)
		{
			mergeDrawableStates(drawableState, CHECKED_STATE);
		}
		return drawableState;
	}
}
