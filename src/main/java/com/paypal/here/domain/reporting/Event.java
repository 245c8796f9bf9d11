/*
 * Empty marker type for tracking events that declares no methods.
 */
package com.paypal.here.domain.reporting;

public interface Event {

}
