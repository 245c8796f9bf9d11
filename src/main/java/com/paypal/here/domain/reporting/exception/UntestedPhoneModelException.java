/*
 * Checked exception carrying only a message; the fixed serialVersionUID keeps its serialized form
 * compatible across builds.
 */
package com.paypal.here.domain.reporting.exception;

public class UntestedPhoneModelException extends Exception {
    private static final long serialVersionUID = -4487540521136712059L;

    public UntestedPhoneModelException(String message) {
	    super(message);
    }
}
