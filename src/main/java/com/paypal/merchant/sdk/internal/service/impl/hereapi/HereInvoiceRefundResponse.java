package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONObject;

/**
 * @exclude
 * 
 * Parses response for <code><em>invoice refund</em></code> operation.
 * 
 */
public class HereInvoiceRefundResponse extends AbstractHereJsonResponse {
        
    /**
     * Sets response and status when request succeeds.
     *
     * @param jsonObject JSON Object to read response and status from.
     */
    @Override
    public void onSuccess(JSONObject jsonObject) {
        // The response body may be empty, so mark as SUCCESS
        this.isSuccess = true;
    }

    
    /**
     * Sets response and status when request fails.
     * 
     * @param response {@link ServiceNetworkResponse} object.
     */
    @Override
    public void onFailure(ServiceNetworkResponse response) {
        // Failure keeps no detail from the response.
        this.isSuccess = false;
    }

    
    /**
     * Declares an empty body acceptable for this operation, and onSuccess ignores the body anyway.
     */
    @Override    
    public boolean canHandleEmptyResponse() {
        return true;
    }
    
}
