/*
 * Carries the text a user entered on a feedback screen together with country, device, OS, app
 * version, rating and a debug flag, all fixed by the constructor since no setters exist.
 */
package com.paypal.merchantcore.domain.feedback;

/**
 * Stores input data from a Feedback screen
 */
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
    * Parameter order differs from field order: payer name and email come third and fourth, before
    * device name, so callers must pass them in that position.
    */
   public FeedbackInfo(String feedback, String countryCode, String payerName, String email, String deviceName, String osVersion, String appVersion, String appRating, boolean isDebug) {
      this._feedback = feedback;
      this._countryCode = countryCode;
      this._deviceName = deviceName;
      this._osVersion = osVersion;
      this._appVersion = appVersion;
      this._email = email;
      this._payerName = payerName;
      this._appRating = appRating;
      this._isDebug = isDebug;
   }

   /**
    * Login state is inferred only from a non-null payer name; an empty string still counts as
    * logged in.
    */
   public boolean isUserLoggedIn() {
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

   public boolean isTestFeedback() {
      return _isDebug;
   }

}
