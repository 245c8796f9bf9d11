/*
 * LinearLayout that can host a lazily created ViewGroupOverlay, whose view sits as an extra child
 * covering the whole layout. getViewOverlay creates it and adds its view. onMeasure and onLayout
 * size the overlay view to this layout, invalidations are forwarded to it, and draw paints it over
 * the children. getChildCount hides that extra child, and removeViewOverlay detaches it so a later
 * getViewOverlay builds a fresh one.
 */
package com.paypal.android.base.commons.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

public class LinearLayoutOverlay extends LinearLayout
{

	private ViewGroupOverlay _overlay;

	public LinearLayoutOverlay(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public LinearLayoutOverlay(Context context)
	{
		super(context);
	}

	public ViewGroupOverlay getViewOverlay()
	{
		if(_overlay == null)
		{
			_overlay = new ViewGroupOverlay(getContext(), this);
			this.addView(_overlay.getOverlayView());
		}
		return _overlay;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(_overlay != null)
		{
			View overlayView = _overlay.getOverlayView();
			// The overlay view is measured after super so it takes exactly this layout's final
			// measured size.
			overlayView.measure(View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		if(_overlay != null)
		{
			View overlayView = _overlay.getOverlayView();
			overlayView.layout(0, 0, getWidth(), getHeight());
		}
	}

	@Override
	public void invalidate(int l, int t, int r, int b)
	{
		super.invalidate(l, t, r, b);
		if(_overlay != null)
		{
			_overlay.getOverlayView().invalidate(l, t, r, b);
		}
	}

	@Override
	public void invalidate()
	{
		super.invalidate();
		if(_overlay != null)
		{
			_overlay.getOverlayView().invalidate();
		}
	}

	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		if(_overlay != null && !_overlay.isEmpty())
		{
			// Drawn after super.draw, so the overlay lands on top of the children; this is skipped
			// when the overlay reports itself empty.
			_overlay.getOverlayView().dispatchDraw(canvas);
		}

	}

	@Override
	public ViewParent invalidateChildInParent(int[] location, Rect dirty)
	{
		ViewParent viewParent = super.invalidateChildInParent(location, dirty);
		if(_overlay != null)
		{
			_overlay.getOverlayView().invalidateChildInParent(new int[] {0, 0}, new Rect(dirty));
		}
		return viewParent;
	}

	@Override
	public int getChildCount()
	{
		int superChildCount = super.getChildCount();
		// The overlay view is a real child, so one is subtracted while the overlay exists, and
		// callers see only the ordinary children.
		return _overlay != null ? superChildCount - 1 : superChildCount;
	}

	public void removeViewOverlay()
	{
		if(hasViewOVerlay())
		{
			removeView(_overlay.getOverlayView());
			_overlay = null;
		}
	}

	public boolean hasViewOVerlay()
	{
		return _overlay != null;
	}
}
