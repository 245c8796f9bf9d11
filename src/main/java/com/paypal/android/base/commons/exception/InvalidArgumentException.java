/*
 * Unchecked exception whose message joins name, optional value and message with spaces: ("amount",
 * -5, "must be positive") gives "amount -5 must be positive".
 */
package com.paypal.android.base.commons.exception;

public class InvalidArgumentException extends RuntimeException {
    public InvalidArgumentException(String name, String message) {
        super(name + " " + message);
    }
    
    public InvalidArgumentException(String name, String message, Throwable error) {
        super(name + " " + message, error);
    }

    public InvalidArgumentException(String name, Object value, String message) {
        super(name + " " + value + " " + message);
    }
}
