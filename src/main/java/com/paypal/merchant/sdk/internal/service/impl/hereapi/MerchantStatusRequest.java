/*
 * Builds a bodiless GET for the merchant status endpoint; unlike the void request, the base URI is
 * used without transformUrlOAuth.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.networking.ServiceRequest;

public class MerchantStatusRequest extends AbstractHereJsonRequest {
    private static final String LOG_TAG = MerchantStatusRequest.class.getSimpleName();

    @Override
    public String getURI() {
        return AllServers.getHereAPIBaseURI() + "/webapps/hereapi/merchant/v1/status";
    }

    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return ServiceRequest.RequestMethod.GET;
    }

    @Override
    public String getPayloadAsString() {
        // A GET carries no body, so the payload is null.
        return null;
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }
}
