package com.paypal.here.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * This class is a GridView that keeps all its items visible (e.g. the GridView won't be scrollable).
 *
 */
public class NonScrollGridView extends GridView {

    public NonScrollGridView(Context context) {
        super(context);
    }

    public NonScrollGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NonScrollGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // A measure spec keeps the mode in its top 2 bits, so Integer.MAX_VALUE >> 2 is the
        // largest size that fits, letting the grid measure every row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));

        // Pinning the params height to the full measured height makes the parent size the grid to
        // all items, so it never scrolls.
        getLayoutParams().height = getMeasuredHeight();
    }

}
