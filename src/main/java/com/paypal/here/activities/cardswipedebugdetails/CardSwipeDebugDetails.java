/*
 * Empty marker type that groups the swipe-debug details screen.
 */
package com.paypal.here.activities.cardswipedebugdetails;

public interface CardSwipeDebugDetails {
}
