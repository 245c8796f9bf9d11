package com.paypal.merchant.sdk.domain.credentials;

/**
 * The session token of a merchant who logged in through the app. The same token authenticates the
 * mobile acquiring calls and, as a bearer token, the REST calls (getOAuthCredentials).
 */
public class HybridCredentials implements Credentials {

    private final String mSessionToken;
    private final OAuthCredentials mOAuthCredentials;

    public HybridCredentials(String sessionToken) {
        mSessionToken = sessionToken;
        mOAuthCredentials = sessionToken != null ? new OAuthCredentials(sessionToken) : null;
    }

    @Override
    public String getToken() {
        return mSessionToken;
    }

    public OAuthCredentials getOAuthCredentials() {
        return mOAuthCredentials;
    }
}
