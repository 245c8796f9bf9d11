package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONObject;

/**
 * Response class for the check-out merchant API call of Here API.
 * 
 */
public class HereMerchantCheckoutResponse extends AbstractHereJsonResponse {

    /**
     * The body is not read. Any success response counts as a completed check-out.
     */
    @Override
    public void onSuccess(JSONObject successPayload) {
        isSuccess = true;
    }

    @Override
    public void onFailure(ServiceNetworkResponse response) {
        isSuccess = false;
    }
}
