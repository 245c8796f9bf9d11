/*
 * A mutable holder for the fields of an OAuth token response, filled one by one through setters.
 * Nothing here derives, checks or refreshes any value.
 */
package com.paypal.merchant.sdk.internal.domain;

/**
 * An OAuth token as the token endpoint returns it.
 */
public class Token {

    /**
     * Null until setAccessToken is called; the same holds for the refresh token and the token
     * type.
     */
    private String mAccessToken;
    private String mRefreshToken;
    private String mTokenType;
    /**
     * A relative lifetime that starts at 0. It carries no issue time, so an expiry moment has to
     * be computed from when the token was received.
     */
    private int mExpiresIn;

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        mRefreshToken = refreshToken;
    }

    public String getTokenType() {
        return mTokenType;
    }

    public void setTokenType(String tokenType) {
        mTokenType = tokenType;
    }

    /**
     * @return the lifetime in seconds
     */
    public int getExpiresIn() {
        return mExpiresIn;
    }

    public void setExpiresIn(int expiresIn) {
        mExpiresIn = expiresIn;
    }
}
