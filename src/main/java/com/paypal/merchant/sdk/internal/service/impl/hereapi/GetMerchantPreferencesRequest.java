package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.networking.ServiceRequest;

/**
 * ServiceRequest to represent HERE userEditable preferences REST request. NOTE: make sure the URL
 * is correct for the particular environment (Build.LIVE, Build.SANDBOX, Build.STAGE).
 */
public class GetMerchantPreferencesRequest extends AbstractHereJsonRequest {

    private static final String LOG_TAG =
            GetMerchantPreferencesRequest.class.getSimpleName();
    
    @Override
    public String getURI() {
        // Builds the preferences URL on the base URI without the OAuth transform that the capture
        // and refund requests apply.
        return String.format(AllServers.getHereAPIBaseURI() + "/webapps/hereapi/merchant/v1/profile/preferences");
    }

    @Override
    public String getLoggingName() {
        return GetMerchantPreferencesRequest.LOG_TAG;
    }

    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return ServiceRequest.RequestMethod.GET;
    }

    @Override
    public String getPayloadAsString() {
        // This is a GET request, so no body is sent.
        return null;
    }
}
