package com.paypal.merchant.sdk.domain;

/**
 * Follows a long running chip and PIN reader operation (connection, software update).
 *
 * @param <T> the type of the status response
 * @param <E> the type of the status, usually a {@link PPError}
 */
public interface ChipAndPinStatusUpdateHandler<T, E> {

    void onInitiated(T response, E status);

    void onStatusUpdated(T response, E status);

    void onCompleted(T response, E status);
}
