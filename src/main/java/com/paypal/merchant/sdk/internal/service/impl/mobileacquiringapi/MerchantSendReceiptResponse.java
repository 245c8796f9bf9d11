/*
 * Records whether the send-receipt call succeeded: the success callback sets isSuccess to true
 * without reading the reply, and the failure callback sets it to false.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONObject;

/**
 * Response class for MerchantSendReceiptRequest.
 */
public class MerchantSendReceiptResponse extends AbstractJsonResponse {

    @Override
    public void onSuccess(JSONObject data) {
        isSuccess = true;
    }

    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
        isSuccess = false;
    }

}
