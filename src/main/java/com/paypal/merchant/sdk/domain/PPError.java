package com.paypal.merchant.sdk.domain;

/**
 * An error (or status) reported by the SDK: an error code of the caller's enum type, plus an
 * optional detail code and detail message, usually taken from the server's answer.
 *
 * @param <T> the type of the error code
 */
public class PPError<T> {

    /**
     * Error codes of the calls that have no error type of their own.
     */
    public enum BasicErrors {
        Failure,
        Unknown,
        NotYetImplemented
    }

    private T mErrorCode;
    private String mDetailErrorCode;
    private String mDetailedMessage;
    private String mDeveloperErrorMessage;

    public PPError(T errorCode) {
        mErrorCode = errorCode;
    }

    public PPError(T errorCode, String detailedMessage) {
        mErrorCode = errorCode;
        mDetailedMessage = detailedMessage;
    }

    public PPError(T errorCode, String detailErrorCode, String detailedMessage) {
        mErrorCode = errorCode;
        mDetailErrorCode = detailErrorCode;
        mDetailedMessage = detailedMessage;
    }

    public T getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(T errorCode) {
        mErrorCode = errorCode;
    }

    /**
     * @return the server's (or device's) own code for the error, or null
     */
    public String getDetailErrorCode() {
        return mDetailErrorCode;
    }

    public void setDetailErrorCode(String detailErrorCode) {
        mDetailErrorCode = detailErrorCode;
    }

    public String getDetailedMessage() {
        return mDetailedMessage;
    }

    public void setDetailedMessage(String detailedMessage) {
        mDetailedMessage = detailedMessage;
    }

    /**
     * @return the server's own description of the error, meant for the developer rather than the
     *         merchant
     */
    public String getDeveloperErrorMessage() {
        return mDeveloperErrorMessage;
    }

    public void setDeveloperErrorMessage(String developerErrorMessage) {
        mDeveloperErrorMessage = developerErrorMessage;
    }

    @Override
    public String toString() {
        return "PPError{" + mErrorCode + ", " + mDetailErrorCode + ", " + mDetailedMessage + "}";
    }
}
