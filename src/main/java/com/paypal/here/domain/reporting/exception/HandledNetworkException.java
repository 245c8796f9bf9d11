/*
 * Checked base exception for handled service-call failures, carrying only a message.
 */
package com.paypal.here.domain.reporting.exception;

public class HandledNetworkException extends Exception {

	public HandledNetworkException(String message) {
		super(message);
	}
}
