/*
 * Places children in rows from left to right and starts a new row when the next child would pass
 * the right padding edge. onMeasure and onLayout use the same wrap rule, so children land on the
 * rows that were measured. Each child's FlowLayout.LayoutParams gives the gap after it and the gap
 * below its row. GONE children take no space.
 */
package com.paypal.here.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new line when the next child does not fit.
 * Each child's LayoutParams give the space after it and below its line.
 */
public class FlowLayout extends ViewGroup {

    /**
     * The framework-generated params always have zero gaps; gaps come only from params the code
     * creates with this constructor.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public final int horizontalSpacing;
        public final int verticalSpacing;

        public LayoutParams(int horizontalSpacing, int verticalSpacing) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }
    }

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width usable inside the padding; this is the width at which rows wrap.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With no width limit, nothing wraps and everything stays on one line.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        // Children may be as wide as the content area but no wider, and their height is not
        // limited.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 0),
                unbounded ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int x = 0;
        int y = 0;
        int lineHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childWidthSpec, childHeightSpec);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            // x > 0 keeps a child too wide for the content area from wrapping onto an empty row.
            // Example: with maxWidth 200 and children 80 wide with gap 10, the third child starts
            // at x 180, and 180 + 80 > 200, so it wraps.
            if (!unbounded && x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += lineHeight;
                lineHeight = 0;
            }
            // Uses the child's right edge, without its trailing gap, so the last gap on a row does
            // not widen the layout.
            widest = Math.max(widest, x + child.getMeasuredWidth());
            x += child.getMeasuredWidth() + params.horizontalSpacing;
            // Row height includes the gap below, so the last row's gap adds to the total height
            // too.
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + params.verticalSpacing);
        }
        // When bounded, the layout asks for the full available width, however narrow its rows are.
        int width = unbounded ? widest : maxWidth;
        int height = y + lineHeight;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Takes the content width from the final bounds, which onMeasure's wrap test also used
        // when bounded.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += lineHeight;
                lineHeight = 0;
            }
            int left = getPaddingLeft() + x;
            int top = getPaddingTop() + y;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + params.horizontalSpacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + params.verticalSpacing);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /**
     * Children added without FlowLayout params get zero gaps, so the cast in measure and layout
     * never fails.
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(0, 0);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(0, 0);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(0, 0);
    }
}
