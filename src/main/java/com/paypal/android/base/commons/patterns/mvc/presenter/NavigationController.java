package com.paypal.android.base.commons.patterns.mvc.presenter;

/**
 * Marker for whatever moves a presenter between screens (an activity, or a context wrapper that
 * starts them). Each screen declares its own navigation methods in a sub-interface.
 */
public interface NavigationController {

}
