package com.paypal.merchant.sdk.domain.credentials;

/**
 * An OAuth access token, with the URL that gives a fresh one when it has expired.
 */
public class OAuthCredentials implements Credentials {

    private final String mAccessToken;
    private final String mRefreshUrl;
    private final String mExpiresIn;
    private final long mCreatedAt;

    public OAuthCredentials(String accessToken) {
        this(accessToken, null, null);
    }

    /**
     * @param expiresIn the token's lifetime in seconds, as the server sent it; may be empty or null
     */
    public OAuthCredentials(String accessToken, String refreshUrl, String expiresIn) {
        mAccessToken = accessToken;
        mRefreshUrl = refreshUrl;
        mExpiresIn = expiresIn;
        mCreatedAt = System.currentTimeMillis();
    }

    @Override
    public String getToken() {
        return mAccessToken;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getRefreshUrl() {
        return mRefreshUrl;
    }

    public String getExpiresIn() {
        return mExpiresIn;
    }

    /**
     * A token without a lifetime never counts as expired.
     */
    public boolean isExpired() {
        if (mExpiresIn == null || mExpiresIn.length() == 0) {
            return false;
        }
        try {
            long lifetimeMillis = Long.parseLong(mExpiresIn.trim()) * 1000L;
            return System.currentTimeMillis() >= mCreatedAt + lifetimeMillis;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
