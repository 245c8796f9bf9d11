package com.paypal.merchantcore.services.common;

import com.paypal.networking.ServiceResponse;

/**
 * extends {@link ServiceResponse} with a method to return the callback's result.
 */
public interface ServiceInterfaceResponse<S, T> extends ServiceResponse<S, T> {
    /**
     * This value becomes the Result's value on both success and failure.
     */
    S getResult();
}
