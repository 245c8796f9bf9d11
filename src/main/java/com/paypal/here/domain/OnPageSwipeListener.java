package com.paypal.here.domain;

/**
 * Listener notified when a swipeable page is selected
 */
public interface OnPageSwipeListener {

    /**
     * A page passed to onPageSelected, identified by its position.
     */
    interface SwipePages {
        int getPosition();
    }

    void onPageSelected(SwipePages page);
}
