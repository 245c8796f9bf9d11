package com.paypal.merchant.sdk.internal.service;

import com.paypal.merchant.sdk.domain.credentials.OAuthCredentials;

/**
 * The authentication calls of the SDK.
 */
public interface AuthenticationService {

    void refreshAccessToken(String refreshToken, ServiceCallback<OAuthCredentials> serviceCallback);
}
