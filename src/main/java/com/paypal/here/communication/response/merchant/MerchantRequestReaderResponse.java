/*
 * Records the outcome of a reader request call only in the inherited isSuccess flag, which
 * onSuccess sets and onFailure clears; the JSON passed to onSuccess is ignored.
 */
package com.paypal.here.communication.response.merchant;

import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonResponse;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONObject;

public class MerchantRequestReaderResponse extends AbstractJsonResponse {

    private static final String LOG_TAG = "MerchantRequestReaderResponse";

    @Override
    public void onSuccess(JSONObject jsonObj) {
        isSuccess = true;
    }

    @Override
    public void onFailure(ServiceNetworkResponse res) {
        isSuccess = false;
    }
}
