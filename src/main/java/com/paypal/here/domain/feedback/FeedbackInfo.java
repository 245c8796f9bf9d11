/*
 * Immutable holder for one feedback submission and the device, app and user details sent with it;
 * every value is fixed by the constructor and only read afterwards.
 */
package com.paypal.here.domain.feedback;

public class FeedbackInfo {

    private String _feedback;
    private String _countryCode;
    private String _deviceName;
    private String _osVersion;
    private String _appVersion;
    private String _email;
    private String _payerName;
    private String _appRating;
    private boolean _isDebug;


    /**
     * Parameter order differs from field order: payerName and email come third and fourth, so
     * positional callers must follow this signature.
     */
    public FeedbackInfo(String feedback, String countryCode, String payerName,
                        String email, String deviceName, String osVersion, String appVersion, String appRating, boolean isDebug) {
        _feedback = feedback;
        _countryCode = countryCode;
        _deviceName = deviceName;
        _osVersion = osVersion;
        _appVersion = appVersion;
        _email = email;
        _payerName = payerName;
        _appRating = appRating;
        _isDebug = isDebug;

    }

    public boolean isUserLoggedIn() {
        // Login is inferred from a non-null payer name, so an empty string still counts as logged
        // in.
        return _payerName != null;
    }

    public String getEmail() {
        return _email;
    }

    public String getPayerName() {
        return _payerName;
    }

    public String getFeedback() {
        return _feedback;
    }

    public String getCountryCode() {
        return _countryCode;
    }

    public String getDeviceName() {
        return _deviceName;
    }

    public String getOsVersion() {
        return _osVersion;
    }

    public String getAppVersion() {
        return _appVersion;
    }

    public String getAppRating() {
        return _appRating;
    }

    /**
     * Reports the isDebug flag passed to the constructor.
     */
    public boolean isTestFeedback() {
        return _isDebug;
    }


}
