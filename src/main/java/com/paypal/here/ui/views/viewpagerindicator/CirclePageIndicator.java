/*
 * Draws one dot per page of a ViewPager and fills the dot of the selected page. setViewPager makes
 * the indicator the pager's page listener, reads the current page and redraws; each page event is
 * then handed on to the listener set with setOnPageChangeListener, if there is one. The page count
 * is read from the pager's adapter on every measure and draw, and selecting a page both redraws
 * and remeasures the row.
 */
package com.paypal.here.ui.views.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.paypal.here.R;

/**
 * A row of dots under a ViewPager, one per page, the current page's dot filled. The indicator
 * listens to the pager itself and passes the page events on to the listener given to it.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private static final float RADIUS_DP = 4;

    private final Paint _pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _currentPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float _radius;
    private ViewPager _viewPager;
    private ViewPager.OnPageChangeListener _listener;
    private int _currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Radius in pixels: at density 2 this is 4 × 2 = 8 px.
        _radius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
        _pagePaint.setStyle(Paint.Style.FILL);
        _pagePaint.setColor(Color.LTGRAY);
        _currentPagePaint.setStyle(Paint.Style.FILL);
        _currentPagePaint.setColor(context.getResources().getColor(R.color.blue));
    }

    public void setViewPager(ViewPager viewPager) {
        _viewPager = viewPager;
        // This replaces any listener already on the pager, so a caller that needs page events
        // registers through setOnPageChangeListener on the indicator instead. The pager must not
        // be null.
        _viewPager.setOnPageChangeListener(this);
        _currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        _listener = listener;
    }

    private int getPageCount() {
        // With no pager or no adapter the count is 0, so the view measures to its padding in width
        // and draws nothing.
        return _viewPager == null || _viewPager.getAdapter() == null ? 0 : _viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Each dot takes one diameter and each gap between dots another, so centres are 4 radii
        // apart as in onDraw; with 3 pages and an 8 px radius the width is 48 + 32 = 80 px plus
        // padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * _radius + Math.max(0, count - 1) * _radius * 2);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * _radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // Dots are 4 radii apart and centred in the view.
        float spacing = 4 * _radius;
        float rowWidth = (count - 1) * spacing;
        // For a width of 80 and 3 dots, rowWidth is 64 and the first centre sits at x = 8.
        float startX = (getWidth() - rowWidth) / 2f;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // A _currentPage outside 0..count-1 leaves every dot unfilled.
            canvas.drawCircle(startX + i * spacing, centerY, _radius, i == _currentPage ? _currentPagePaint : _pagePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (_listener != null) {
            _listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        _currentPage = position;
        // requestLayout remeasures, so a changed page count shows in the width; invalidate
        // repaints the filled dot.
        requestLayout();
        invalidate();
        if (_listener != null) {
            _listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (_listener != null) {
            _listener.onPageScrollStateChanged(state);
        }
    }
}
