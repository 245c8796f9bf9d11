package com.paypal.merchant.sdk.domain.credentials;

/**
 * What the SDK sends to the server to authenticate the merchant.
 */
public interface Credentials {

    /**
     * @return the token sent with each request
     */
    String getToken();
}
