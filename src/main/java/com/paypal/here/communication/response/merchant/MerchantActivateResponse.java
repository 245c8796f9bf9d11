/*
 * Records the outcome of a merchant activation call only in the inherited isSuccess flag;
 * onSuccess sets it, onFailure clears it, and the JSON passed to onSuccess is not read.
 */
package com.paypal.here.communication.response.merchant;

import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonResponse;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONObject;

public class MerchantActivateResponse extends AbstractJsonResponse {

    private static final String LOG_TAG = "MerchantActivateResponse";

    @Override
    public void onSuccess(JSONObject jsonObj) {
        isSuccess = true;
    }

    @Override
    public void onFailure(ServiceNetworkResponse res) {
        isSuccess = false;
    }
}
