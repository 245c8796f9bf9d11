package com.paypal.merchant.sdk;

/**
 * Told when the server no longer accepts the credentials (the access token is invalid or expired).
 */
public interface AuthenticationListener {

    void onInvalidToken();
}
