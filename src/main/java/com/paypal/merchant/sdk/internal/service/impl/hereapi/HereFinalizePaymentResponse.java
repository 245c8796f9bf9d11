package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONObject;

/**
 * Generic representation of a response from HERE for a successful (2xx) response to a finalize payment request.
 */
public class HereFinalizePaymentResponse extends AbstractHereJsonResponse {


    /**
     * Starts as "" and stays "" when the body lacks "transactionNumber", since optString also
     * returns "".
     */
    private String mTxNum = "";


    /**
     * Parses the JSON response into the class attributes.
     * 
     * @param responseJSONObject
     */
    @Override
    public void onSuccess(JSONObject responseJSONObject) {
        mTxNum = responseJSONObject.optString("transactionNumber");
        // Any 2xx body counts as success, even without a transaction number.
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


    /**
     * Gets the Payment Transaction string
     * 
     * @return String
     */
    public String getTxNum() {
        return mTxNum;
    }
}
