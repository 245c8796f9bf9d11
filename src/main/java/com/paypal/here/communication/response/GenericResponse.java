/*
 * Base class for responses whose result is a typed value. parseResponse stores the network
 * response and fails with code 01034 when the body is null; otherwise it passes the bytes to the
 * subclass's doParseResponse. onSuccess turns a null value into a failure, while a non-null value
 * sets isSuccess and becomes what getData returns. HTTP-level failures are recorded as a
 * ServiceError that carries the status code and the body text.
 */
package com.paypal.here.communication.response;

import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.ServiceResponse;
import com.paypal.networking.domain.AbstractResponse;
import com.paypal.networking.domain.ServiceNetworkResponse;

/**
 * Invokes the correct callback based on result of <code>ServiceRequest</code> and subsequent response from the
 * network
 */
public abstract class GenericResponse<T> extends AbstractResponse implements
        ServiceResponse<T, ServiceNetworkResponse> {

    private T _data;
    /**
     * This is set first in parseResponse, so a later onSuccess(null) has a response to pass to
     * onFailure.
     */
    protected ServiceNetworkResponse _networkResponse;
    private static final String LOG_TAG = GenericResponse.class.getSimpleName();

    /**
     * Subclasses must implement this method to provide specific parsing logic for each request/response.
     */
    public abstract void doParseResponse(byte[] response);

    @Override
    public void parseResponse(ServiceNetworkResponse response) {
        this._networkResponse = response;

        byte[] responseData = response.data;
        // Only a null body fails here; an empty array still goes to doParseResponse.
        if (responseData == null) {
            addError(new ServiceError("01034",
                    "error parsing response", null));
            Logging.e(LOG_TAG, "error parsing response");
            this.onFailure(response);
        } else {
            this.doParseResponse(responseData);
        }
    }

    @Override
    public void onSuccess(T data) {
        if (data == null) {
            // A null result is a failure, and _data keeps its previous value, which is null if no
            // earlier success happened.
            this.onFailure(this._networkResponse);
        } else {
            this.isSuccess = true;
            this._data = data;
        }
    }

    @Override
    public void onFailure(ServiceNetworkResponse serviceNetworkResponse) {
        this.isSuccess = false;
    }

    @Override
    public void basicHttpFailureResponse(ServiceNetworkResponse httpResponse) {
        // A status of 404 becomes error code "404" with an empty message and the body text as the
        // third argument.
        addError(new ServiceError(String.valueOf(httpResponse.statusCode), "", new String(
                httpResponse.data)));
    }

    @Override
    public String getCorrelationId() {
        return null;
    }

    @Override
    public void setCorrelationId(String id) {
    }

    @Override
    public ServiceNetworkResponse getNetworkResponse() {
        return this._networkResponse;
    }

    @Override
    public boolean canHandleEmptyResponse() {
        return false;
    }

    public T getData() {
        return _data;
    }
}
