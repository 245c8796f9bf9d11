package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONObject;

/**
 * Response from end point for Here refund eligibility check.
 */
public class HereCheckRefundEligibilityResponse extends AbstractHereJsonResponse {

    /**
     * Defaults to false, so a response that was never parsed reads as not eligible.
     */
    private Boolean isEligible = false;

    /**
     * Is the charge eligible for refund?
     * 
     * @return True if eligible, false otherwise
     */
    public Boolean getIsEligible() {
        return isEligible;
    }

    /**
     * Reads the eligibility status from the response.
     * 
     * @param responseJSONObject
     */
    @Override
    public void onSuccess(JSONObject responseJSONObject) {
        String status = responseJSONObject.optString("status");
        
        // Only the exact, case-sensitive "ELIGIBLE" counts. A missing status gives "" and
        // therefore false.
        isEligible = status.equals("ELIGIBLE");
        
        isSuccess = true;
    }

    /**
     * Response for the Failure end point (when response code is NOT 2xx).
     * 
     * @param responseCode
     */
    @Override
    public void onFailure(ServiceNetworkResponse responseCode) {
        isSuccess = false;
        isEligible = false;
    }

}
