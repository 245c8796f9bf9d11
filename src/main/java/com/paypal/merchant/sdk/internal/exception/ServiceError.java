package com.paypal.merchant.sdk.internal.exception;

import com.paypal.merchant.sdk.internal.LibraryErrors;
import com.paypal.networking.domain.ServiceNetworkResponse;

/**
 * The SDK's service error: a networking ServiceError that also carries the common error category
 * that LibraryErrors.mapApiErrors gives it.
 */
public class ServiceError extends com.paypal.networking.domain.ServiceError {

    private LibraryErrors.CommonErrors mCommonError;

    public ServiceError(String errorCode, String message, String details) {
        this(null, errorCode, null, message, details, null);
    }

    public ServiceError(String errorCode, String errorType, String message, String details) {
        this(null, errorCode, errorType, message, details, null);
    }

    public ServiceError(String errorCode, String message, String details, LibraryErrors.CommonErrors commonError) {
        this(null, errorCode, null, message, details, commonError);
    }

    public ServiceError(ServiceNetworkResponse networkResponse, String errorCode, String errorType, String message,
            String details, LibraryErrors.CommonErrors commonError) {
        super(networkResponse, errorCode, errorType, message, details);
        mCommonError = commonError;
    }

    /**
     * Returns the given error as an SDK ServiceError: the same object when it already is one,
     * otherwise a copy of its fields.
     */
    public static ServiceError getServiceError(com.paypal.networking.domain.ServiceError error) {
        if (error instanceof ServiceError) {
            return (ServiceError) error;
        }
        return new ServiceError(error.getNetworkResponse(), error.getErrorCode(), error.getErrorType(),
                error.getMessage(), error.getDetails(), null);
    }

    /**
     * The common error of an SDK ServiceError, null for any other error.
     */
    public static LibraryErrors.CommonErrors getCommonError(com.paypal.networking.domain.ServiceError error) {
        if (error instanceof ServiceError) {
            return ((ServiceError) error).getCommonError();
        }
        return null;
    }

    public LibraryErrors.CommonErrors getCommonError() {
        return mCommonError;
    }

    public void setCommonError(LibraryErrors.CommonErrors commonError) {
        mCommonError = commonError;
    }
}
