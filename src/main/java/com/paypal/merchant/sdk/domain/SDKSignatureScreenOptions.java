package com.paypal.merchant.sdk.domain;

/**
 * How the application wants the SDK's signature screen shown.
 */
public interface SDKSignatureScreenOptions {

    boolean isFullScreen();
}
