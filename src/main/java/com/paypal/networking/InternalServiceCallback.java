/*
 * Receives a completed service response through invoke and returns it through getResponse.
 */
package com.paypal.networking;

public interface InternalServiceCallback<T extends ServiceResponse> {
    void invoke(T response);

    T getResponse();
}
