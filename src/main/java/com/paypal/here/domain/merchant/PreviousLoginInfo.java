/*
 * Records an earlier login: the username, whether a password was used, display name, logo URL or
 * local path of a newly uploaded logo, payer id and environment. It converts this to and from a
 * JSONObject. getJSONObject writes each field under the same key the JSON constructor reads, so a
 * saved instance can be rebuilt.
 */
package com.paypal.here.domain.merchant;

import com.paypal.here.commons.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to hold the login details of a previous login attempt
 * 
 */
public class PreviousLoginInfo {
    /**
     * These keys are shared by the JSON constructor and getJSONObject; renaming one stops
     * previously saved objects from reading back that field.
     */
    private static final String USERNAME = "username";
    private static final String DISPLAY_NAME = "display_name";
    private static final String LOGO_URL = "logo_url";
    private static final String PATH_TO_RECENTLY_UPLOADED_LOGO = "path_to_recently_uploaded_logo";
    private static final String PAYER_ID = "payer_id";
    private static final String IS_PASSWORD_LOGIN = "is_password_login";
    private static final String ENVIRONMENT = "environment";

    private String _username;
    private boolean _isPasswordLogin;
    private String _displayName;
    private String _logoUrl;
    private String _pathToRecentlyUploadedLogo;
    private String _payerId;
    private String _environment;

    public PreviousLoginInfo(String username, Constants.LOGIN_TYPE loginType) {
        _username = username;
        // Only the PASSWORD login type sets the flag, and loginType must be non-null. The other
        // fields stay null until their setters run.
        _isPasswordLogin = loginType.equals(Constants.LOGIN_TYPE.PASSWORD);
    }

    public PreviousLoginInfo(JSONObject jsonObject) {
        // Each key is read only if present, so absent keys leave fields null or false. A
        // JSONException from a value of the wrong type is swallowed, which leaves that field and
        // every later one unset.
        try {
            if (jsonObject.has(USERNAME)) {
                _username = jsonObject.getString(USERNAME);
            }
            if (jsonObject.has(DISPLAY_NAME)) {
                _displayName = jsonObject.getString(DISPLAY_NAME);
            }
            if (jsonObject.has(LOGO_URL)) {
                _logoUrl = jsonObject.getString(LOGO_URL);
            }
            if (jsonObject.has(PATH_TO_RECENTLY_UPLOADED_LOGO)) {
                _pathToRecentlyUploadedLogo = jsonObject.getString(PATH_TO_RECENTLY_UPLOADED_LOGO);
            }
            if (jsonObject.has(PAYER_ID)) {
                _payerId = jsonObject.getString(PAYER_ID);
            }
            if (jsonObject.has(IS_PASSWORD_LOGIN)) {
                _isPasswordLogin = jsonObject.getBoolean(IS_PASSWORD_LOGIN);
            }
            if (jsonObject.has(ENVIRONMENT)) {
                _environment = jsonObject.getString(ENVIRONMENT);
            }
        } catch (JSONException e) {}
    }

    public void setUsername(String username) {
        _username = username;
    }

    public String getUsername() {
        return _username;
    }

    public boolean isPasswordLogin() {
        return _isPasswordLogin;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    public String getLogoUrl() {
        return _logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        // Storing a URL also clears the uploaded-logo path, so getPathToRecentlyUploadedLogo
        // returns null until setPathToRecentlyUploadedLogo is called again.
        _logoUrl = logoUrl;

        // Any time logoUrl is set the pathToRecentlyUploadedLogo should be set to null
        setPathToRecentlyUploadedLogo(null);
    }

    public void setEnvironment(String environment) {
        _environment = environment;
    }

    public String getEnvironment() {
        return _environment;
    }

    public String getPathToRecentlyUploadedLogo() {
        return _pathToRecentlyUploadedLogo;
    }

    public void setPathToRecentlyUploadedLogo(String pathToRecentlyUploadedLogo) {
        _pathToRecentlyUploadedLogo = pathToRecentlyUploadedLogo;
    }

    public String getPayerId() {
        return _payerId;
    }

    public void setPayerId(String payerId) {
        _payerId = payerId;
    }

    public JSONObject getJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json's put with a null value removes the key, so null fields are left out, and
            // the JSON constructor reads them back as null.
            jsonObject.put(USERNAME, _username);
            jsonObject.put(DISPLAY_NAME, _displayName);
            jsonObject.put(LOGO_URL, _logoUrl);
            jsonObject.put(PATH_TO_RECENTLY_UPLOADED_LOGO, _pathToRecentlyUploadedLogo);
            jsonObject.put(PAYER_ID, _payerId);
            jsonObject.put(IS_PASSWORD_LOGIN, _isPasswordLogin);
            jsonObject.put(ENVIRONMENT, _environment);
        } catch (JSONException e) {}
        return jsonObject;
    }
}
