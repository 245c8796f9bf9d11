package com.paypal.android.base.commons.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.paypal.android.p2pmobile.R;

/**
 * An invisible, zero-sized placeholder that, when inflated, puts the given layout in its own place
 * in the parent (with the stub's layout parameters) and leaves the view tree. Inflating through a
 * view's own inflater binds the new content like the rest of the view's layout. The inflatedId
 * attribute, when set, becomes the id of the inflated root.
 */
public class ViewStub extends View
{
	private final int _inflatedId;

	public ViewStub(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewStub);
		_inflatedId = a.getResourceId(R.styleable.ViewStub_inflatedId, View.NO_ID);
		a.recycle();
		setVisibility(GONE);
		setWillNotDraw(true);
	}

	public View inflate(int layoutId)
	{
		return inflate(LayoutInflater.from(getContext()), layoutId);
	}

	/**
	 * @return the root of the inflated layout.
	 */
	public View inflate(LayoutInflater inflater, int layoutId)
	{
		final ViewGroup parent = (ViewGroup) getParent();
		final View view = inflater.inflate(layoutId, parent, false);
		if(_inflatedId != View.NO_ID)
		{
			view.setId(_inflatedId);
		}
		final int index = parent.indexOfChild(this);
		parent.removeViewInLayout(this);
		final ViewGroup.LayoutParams layoutParams = getLayoutParams();
		if(layoutParams != null)
		{
			parent.addView(view, index, layoutParams);
		}
		else
		{
			parent.addView(view, index);
		}
		return view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(0, 0);
	}

	@Override
	public void draw(Canvas canvas)
	{
	}
}
