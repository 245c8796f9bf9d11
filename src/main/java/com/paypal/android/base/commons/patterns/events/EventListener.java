/*
 * Marker interface with no methods, bounding the listener type AbstractEventManager accepts.
 */
package com.paypal.android.base.commons.patterns.events;

public interface EventListener {

} // EventListener
