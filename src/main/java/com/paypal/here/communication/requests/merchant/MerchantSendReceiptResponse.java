/*
 * Records the outcome of a send-receipt call as a success flag only; the parsed JSON object is not
 * kept.
 */
package com.paypal.here.communication.requests.merchant;

import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonResponse;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONObject;

public class MerchantSendReceiptResponse extends AbstractJsonResponse {
    @Override
    public void onSuccess(JSONObject parsedObject) {
        isSuccess = true;
    }

    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
        // Failure only clears the flag; no error details are stored here.
        isSuccess = false;
    }
}
