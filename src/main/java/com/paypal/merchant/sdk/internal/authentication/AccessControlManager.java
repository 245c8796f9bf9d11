package com.paypal.merchant.sdk.internal.authentication;

import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.ServiceRequest;

/**
 * Keeps the SDK's credentials usable: requests are held back while an expired OAuth token is
 * refreshed, and sent again once it has been.
 */
public interface AccessControlManager {

    /**
     * @return whether the credentials can be checked and refreshed at all
     */
    boolean shouldPerformCredentialCheck();

    boolean isHavingValidCredentials();

    /**
     * Refreshes the credentials, then submits the request; on failure the callback gets an
     * authentication error.
     */
    void refreshCredentials(ServiceRequest request, InternalServiceCallback callback);

    /**
     * The server rejected the credentials of this request.
     */
    void onInvalidCredentials(ServiceRequest request, InternalServiceCallback callback);
}
