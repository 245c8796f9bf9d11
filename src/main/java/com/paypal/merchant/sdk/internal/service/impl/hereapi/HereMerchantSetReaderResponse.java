package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONObject;

/**
 * Response class for the merchant set reader API call of Here API.
 * 
 */
public class HereMerchantSetReaderResponse extends AbstractHereJsonResponse {

    private static final String LOG_TAG = HereMerchantSetReaderResponse.class.getSimpleName();
    private String mStatus;

    @Override
    public void onSuccess(JSONObject successPayload) {
        // A missing status becomes "", not null.
        mStatus = successPayload.optString("status", "");
        isSuccess = true;
    }

    @Override
    public void onFailure(ServiceNetworkResponse response) {
        isSuccess = false;
    }

    /**
     * Gets the response status
     * 
     * @return String
     */
    public String getStatus() {
        // Null until onSuccess runs, and "" when the body had no status.
        return mStatus;
    }

    /**
     * Determines whether the response can handle an empty body
     * 
     * @return true - if the response is allowed to be empty
     */
    @Override
    public boolean canHandleEmptyResponse() {
        return true;
    }
}
