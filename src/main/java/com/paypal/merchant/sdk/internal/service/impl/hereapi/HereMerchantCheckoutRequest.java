/*
 * Builds the DELETE request that checks a merchant out of a location, with no request body. The
 * location id given to the constructor becomes the last path segment under the Here API base URI.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.networking.ServiceRequest;

/**
 * Request class for the check-out merchant API call of Here API.
 * 
 */
public class HereMerchantCheckoutRequest extends AbstractHereJsonRequest {
    private static final String LOG_TAG = HereMerchantCheckoutRequest.class.getSimpleName();

    private String mLocationId;

    /**
     * Constructor
     * 
     * @param locationId
     *            the checked in location id
     */
    public HereMerchantCheckoutRequest(String locationId) {
        mLocationId = locationId;
    }

    @Override
    public String getURI() {
        String url = AllServers.getHereAPIBaseURI();
        // For an id "L1" this yields base + "/webapps/hereapi/merchant/v1/locations/L1"; a null id
        // is written as the text "null".
        return String.format(url + "/webapps/hereapi/merchant/v1/locations/%s", mLocationId);
    }

    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return ServiceRequest.RequestMethod.DELETE;
    }

    @Override
    public String getPayloadAsString() {
        // Returning null means the DELETE is sent without a body.
        return null;
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }
}
