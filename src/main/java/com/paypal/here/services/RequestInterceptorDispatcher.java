/*
 * Constructing one installs it as the private SDK's request interceptor, so construction alone
 * activates it.
 */
package com.paypal.here.services;

import com.paypal.merchant.sdkprivate.PayPalHereSDKPrivate;

public class RequestInterceptorDispatcher extends com.paypal.merchantcore.services.RequestInterceptorDispatcher {
    public RequestInterceptorDispatcher() {
        PayPalHereSDKPrivate.setRequestInterceptor(this);
    }
}
