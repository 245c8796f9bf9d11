package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONObject;

/**
 * Generic representation of a response from HERE for a successful (2xx) response to a cash or check payment request.
 */
public class HereCashOrCheckPaymentResponse extends AbstractHereJsonResponse {

    /**
     * Marks the response as successful.
     * 
     * @param responseJSONObject
     */
    @Override
    public void onSuccess(JSONObject responseJSONObject) {
        // The body is ignored, so any 2xx response counts as a completed cash or check payment.
        isSuccess = true;
    }

    /**
     * Marks the response as failed.
     * 
     * @param responseCode
     */
    @Override
    public void onFailure(ServiceNetworkResponse responseCode) {
        isSuccess = false;
    }

}
