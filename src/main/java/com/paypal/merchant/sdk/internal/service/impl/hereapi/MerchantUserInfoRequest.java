/*
 * Builds a bodiless GET for the OpenID Connect userinfo endpoint, asking for the openid schema;
 * the base URI is used without transformUrlOAuth.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.networking.ServiceRequest;

public class MerchantUserInfoRequest extends AbstractHereJsonRequest {
    private static final String LOG_TAG = MerchantUserInfoRequest.class.getSimpleName();

    public String getURI() {
        return AllServers.getHereAPIBaseURI() + "/webapps/auth/protocol/openidconnect/v1/userinfo?schema=openid";
    }

    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return ServiceRequest.RequestMethod.GET;
    }

    @Override
    public String getPayloadAsString() {
        // No body is sent with this GET.
        return null;
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }
}
