package com.paypal.merchant.sdk.internal.exception;

/**
 * Unchecked: an object could not be written as the payload of a request.
 */
public class NonSerializableException extends RuntimeException {

    public NonSerializableException(String message) {
        super(message);
    }
}
