package com.paypal.merchant.sdk.domain;

/**
 * Callback for an asynchronous SDK call: exactly one of the two methods is called with the
 * outcome.
 *
 * @param <T> the type of the result
 * @param <E> the type of the error, usually a {@link PPError}
 */
public interface DefaultResponseHandler<T, E> {

    void onSuccess(T responseObject);

    void onError(E error);
}
