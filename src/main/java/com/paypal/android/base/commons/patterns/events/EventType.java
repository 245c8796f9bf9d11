/*
 * Marker interface with no methods; Mediator uses it as its map key.
 */
package com.paypal.android.base.commons.patterns.events;

public interface EventType {

} // EventType
