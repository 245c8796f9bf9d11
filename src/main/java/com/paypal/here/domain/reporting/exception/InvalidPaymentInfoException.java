/*
 * Checked exception carrying only a message, with no cause or extra fields.
 */
package com.paypal.here.domain.reporting.exception;

public class InvalidPaymentInfoException extends Exception {

	public InvalidPaymentInfoException(String message) {
		super(message);
	}
}
