/*
 * Declares the one view event raised when a swipe-debug list row is tapped.
 */
package com.paypal.here.activities.cardswipedebug;

import com.paypal.android.base.commons.patterns.events.EventType;

public interface CardSwipeDebug {
	public static enum ViewActions implements EventType {
		CARD_SWIPE_DETAILS_CLICKED
	};
}
