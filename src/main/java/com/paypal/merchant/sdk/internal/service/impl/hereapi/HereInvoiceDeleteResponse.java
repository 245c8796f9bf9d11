package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONObject;

/**
 * @exclude
 * 
 * Parses response for <code><em>invoice remove</em></code> operation.
 * 
 */
public class HereInvoiceDeleteResponse extends AbstractHereJsonResponse {
    
    /**
     * Sets response and status when request succeeds.
     *
     * @param jsonObject JSON Object to read response and status from.
     */
    @Override
    public void onSuccess(JSONObject jsonObject) {
        // DELETE has no response body so mark as SUCCESS
        this.isSuccess = true;
    }

    
    /**
     * Sets response and status when request fails.
     * 
     * @param response {@link ServiceNetworkResponse} object.
     */
    @Override
    public void onFailure(ServiceNetworkResponse response) {
        // Failure keeps no detail from the response; callers only see isSuccess set to false.
        this.isSuccess = false;
    }  

}
