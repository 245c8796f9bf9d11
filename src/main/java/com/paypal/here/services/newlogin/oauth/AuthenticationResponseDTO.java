package com.paypal.here.services.newlogin.oauth;

import org.json.JSONArray;

/**
 * Result of a password or PIN login. A successful login fills the tokens; a login that needs a
 * second factor fills the two-factor fields (visitor id, nonce and the token identifiers that the
 * code can be sent to).
 */
public class AuthenticationResponseDTO {

    private String _visitorId;
    private String _scope;
    private String _nonce;
    private String _expiresIn;
    private String _appId;
    private String _accessToken;
    private String _sessionToken;
    private String _twoFaEnabled;
    private JSONArray _twoFaTokenIdentifier;

    public String getVisitorId() {
        return _visitorId;
    }

    public void setVisitorId(String visitorId) {
        _visitorId = visitorId;
    }

    public String getScope() {
        return _scope;
    }

    public void setScope(String scope) {
        _scope = scope;
    }

    public String getNonce() {
        return _nonce;
    }

    public void setNonce(String nonce) {
        _nonce = nonce;
    }

    public String getExpiresIn() {
        return _expiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        _expiresIn = expiresIn;
    }

    public String getAppId() {
        return _appId;
    }

    public void setAppId(String appId) {
        _appId = appId;
    }

    public String getAccessToken() {
        return _accessToken;
    }

    public void setAccessToken(String accessToken) {
        _accessToken = accessToken;
    }

    public String getSessionToken() {
        return _sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        _sessionToken = sessionToken;
    }

    public String getTwoFaEnabled() {
        return _twoFaEnabled;
    }

    public void setTwoFaEnabled(String twoFaEnabled) {
        _twoFaEnabled = twoFaEnabled;
    }

    public JSONArray getTwoFaTokenIdentifier() {
        return _twoFaTokenIdentifier;
    }

    public void setTwoFaTokenIdentifier(JSONArray twoFaTokenIdentifier) {
        _twoFaTokenIdentifier = twoFaTokenIdentifier;
    }
}
