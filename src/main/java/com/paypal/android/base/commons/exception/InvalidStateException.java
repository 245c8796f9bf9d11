/*
 * Unchecked exception for a wrong object state, carrying only a message.
 */
package com.paypal.android.base.commons.exception;

public class InvalidStateException extends RuntimeException {
	public InvalidStateException(String message) {
		super(message);
	}
}
