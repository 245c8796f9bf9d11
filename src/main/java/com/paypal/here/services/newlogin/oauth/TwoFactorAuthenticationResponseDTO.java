/*
 * Plain holder for the result of a two-factor login, with a getter and a setter for each of eight
 * string fields. Unlike the password-login result, it has a token type and no two-factor fields.
 * Every value is kept as text, including expiresIn, so any number conversion is up to the caller.
 */
package com.paypal.here.services.newlogin.oauth;

/**
 * Result of logging in with a two-factor code.
 */
public class TwoFactorAuthenticationResponseDTO {

    private String _visitorId;
    private String _scope;
    private String _nonce;
    /**
     * Stored as a string. Parse it before using it in any arithmetic.
     */
    private String _expiresIn;
    private String _appId;
    private String _tokenType;
    private String _accessToken;
    private String _sessionToken;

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

    public String getTokenType() {
        return _tokenType;
    }

    public void setTokenType(String tokenType) {
        _tokenType = tokenType;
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
}
