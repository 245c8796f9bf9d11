/*
 * Extends ListView for the cart. addRowToListAnimation refreshes the adapter, then slides the
 * first row down from above on the next frame. The animating and scroll-disabled flags are set
 * from outside. While either is set, drag moves are swallowed, and taps and other touch actions
 * still pass through.
 */
package com.paypal.here.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * The cart's list of items. A newly added item slides in at the top; while the order entry panel
 * animates, or while scrolling is disabled, the list ignores drags.
 */
public class CartListView extends ListView {

    /**
     * The slide-in lasts this many milliseconds.
     */
    private static final long ROW_ADDITION_DURATION_MILLIS = 300;

    /**
     * Set by the caller while the surrounding panel animates; while true, drags are ignored.
     */
    private boolean _isAnimating;
    private boolean _isScrollDisabled;

    public interface OnRowAdditionAnimationListener {
        void onRowAdditionAnimationStart();

        void onRowAdditionAnimationEnd();
    }

    public CartListView(Context context) {
        super(context);
    }

    public CartListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CartListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAnimating(boolean isAnimating) {
        _isAnimating = isAnimating;
    }

    public boolean isAnimating() {
        return _isAnimating;
    }

    public void setDisableScroll(boolean disableScroll) {
        _isScrollDisabled = disableScroll;
    }

    /**
     * Refreshes the rows, then slides the first row in from the top.
     */
    public void addRowToListAnimation(BaseAdapter adapter) {
        // Posting waits until the refreshed rows are laid out, so child 0 is the new top row and
        // not the old one.
        adapter.notifyDataSetChanged();
        post(new Runnable() {
            @Override
            public void run() {
                View firstRow = getChildAt(0);
                if (firstRow != null) {
                    // Moves the row from one of its own heights above its place down to its place,
                    // with no sideways movement.
                    Animation slideIn = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
                    slideIn.setDuration(ROW_ADDITION_DURATION_MILLIS);
                    firstRow.startAnimation(slideIn);
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_MOVE is swallowed; DOWN and UP still reach the list, so rows can still be
        // tapped.
        if ((_isScrollDisabled || _isAnimating) && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
}
