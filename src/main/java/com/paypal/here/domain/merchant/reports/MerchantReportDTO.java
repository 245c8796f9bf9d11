package com.paypal.here.domain.merchant.reports;

/**
 * Envelope of a report response: the report itself under "data", or the server's error code and
 * description when the request failed.
 */
public class MerchantReportDTO<T> {

    private T _data;
    private String _errorCode;
    private String _errorDescription;

    public T getData() {
        return _data;
    }

    public void setData(T data) {
        _data = data;
    }

    public String getErrorCode() {
        return _errorCode;
    }

    public void setErrorCode(String errorCode) {
        _errorCode = errorCode;
    }

    public String getErrorDescription() {
        return _errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        _errorDescription = errorDescription;
    }
}
