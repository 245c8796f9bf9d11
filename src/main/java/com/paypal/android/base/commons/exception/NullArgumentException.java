/*
 * Unchecked exception for a null argument whose message joins the name, optional value and message
 * with single spaces.
 */
package com.paypal.android.base.commons.exception;

public class NullArgumentException extends RuntimeException {
    public NullArgumentException(String name, String message) {
        super(name + " " + message);
    }

    public NullArgumentException(String name, Object value, String message) {
        super(name + " " + value + " " + message);
    }
}
