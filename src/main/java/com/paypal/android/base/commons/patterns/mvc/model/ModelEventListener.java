package com.paypal.android.base.commons.patterns.mvc.model;

import com.paypal.android.base.commons.patterns.events.EventListener;

/**
 * Callback for model changes, registered either for one property or for all of them.
 */
public interface ModelEventListener extends EventListener {

	/**
	 * Called when model changes event fires
	 */
	void modelChanged(ModelChangeEvent modelChange);
}
