/*
 * Defines the four swipeable sales history pages, each with a fixed position from 0 to 3, a title
 * string resource and an empty-list message resource.
 */
package com.paypal.here.activities.saleshistory;

import com.paypal.here.R;
import com.paypal.here.domain.OnPageSwipeListener;

public enum SalesHistoryPages implements OnPageSwipeListener.SwipePages {
    PAID(0, R.string.History_PaidButton, R.string.no_paid_sales),
    SAVED(1, R.string.History_SavedButton, R.string.no_saved_sales),
    PENDING(2, R.string.History_PendingButton, R.string.no_pending_sales),
    ALL(3, R.string.History_AllButton, R.string.no_sales);

    private final int _position;
    private final int _title;
    private final int _emptyMessageResId;

    private SalesHistoryPages(final int position, final int title, final int emptyMessageResId) {
        this._position = position;
        this._title = title;
        this._emptyMessageResId = emptyMessageResId;
    }

    /**
     * Searches linearly for the page with the given position. For example, 2 gives PENDING, while
     * a value outside 0 to 3, such as 4, matches nothing and returns null.
     */
    public static SalesHistoryPages getPageBy(final int position) {
        for (final SalesHistoryPages pages : values()) {
            if (pages.getPosition() == position)
                return pages;
        }
        return null;
    }

    @Override
    public int getPosition() {
        return _position;
    }

    public int getTitle() {
        return _title;
    }

    public int getEmptyMessageResId() {
        return _emptyMessageResId;
    }
}
