package com.paypal.android.base.commons.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * Overlay of a host view: a view group that the host lays out over its own bounds and draws after
 * its children. Views added to getOverlayView() are drawn on top of the host.
 */
public class ViewGroupOverlay
{
	private final OverlayViewGroup _overlayView;

	/**
	 * The host lays out and draws the overlay itself, so only its context is needed here.
	 */
	public ViewGroupOverlay(Context context, View hostView)
	{
		_overlayView = new OverlayViewGroup(context);
	}

	public OverlayViewGroup getOverlayView()
	{
		return _overlayView;
	}

	public boolean isEmpty()
	{
		return _overlayView.getChildCount() == 0;
	}

	/**
	 * Draws only when the host asks, and lays its children out over the whole overlay.
	 */
	public static class OverlayViewGroup extends ViewGroup
	{
		OverlayViewGroup(Context context)
		{
			super(context);
			setWillNotDraw(true);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b)
		{
			for(int i = 0; i < getChildCount(); i++)
			{
				getChildAt(i).layout(0, 0, r - l, b - t);
			}
		}

		@Override
		public void dispatchDraw(Canvas canvas)
		{
			super.dispatchDraw(canvas);
		}
	}
}
