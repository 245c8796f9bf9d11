/*
 * Unchecked exception that carries a service failure's code, type, message and details, plus the
 * network response it came from. WalletResponse stores these in its error list instead of throwing
 * them.
 */
package com.paypal.networking.domain;

/**
 * Error raised by a service call, holding the network response and error details.
 */
public class ServiceError extends RuntimeException {

    private final String _mErrorCode;
    private final String _mErrorType;
    private final String _mMessage;
    private final String _mDetails;
    private final ServiceNetworkResponse _networkResponse;

    public ServiceError(ServiceNetworkResponse networkResponse, String errorCode, String errorType, String message, String details) {
        _networkResponse = networkResponse;
        _mErrorCode = errorCode;
        _mErrorType = errorType;
        _mMessage = message;
        _mDetails = details;
    }

    public String getErrorCode() {
        return _mErrorCode;
    }

    public String getErrorType() {
        return _mErrorType;
    }

    /**
     * Overridden because the constructor passes nothing to RuntimeException, so the inherited
     * getMessage would return null. For WalletResponse errors, this returns the response body
     * text.
     */
    @Override
    public String getMessage() {
        return _mMessage;
    }

    public String getDetails() {
        return _mDetails;
    }

    public ServiceNetworkResponse getNetworkResponse() {
        return _networkResponse;
    }
}
