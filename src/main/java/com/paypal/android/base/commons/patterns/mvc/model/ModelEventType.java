package com.paypal.android.base.commons.patterns.mvc.model;

import com.paypal.android.base.commons.patterns.events.EventType;

/**
 * Model event types.
 */
public enum ModelEventType implements EventType {

	/**
	 * Indicates a property changed.
	 */
	CHANGED,
	/**
	 * Indicates a binding model validated an invalid value.
	 */
	INVALID,
	/**
	 * Indicates an action was dispatched.
	 */
	ACTION,
	/**
	 * Fired when the model is reset.
	 */
	RESET
}
