/*
 * Counts any success callback as success, whatever its body, and any failure callback as failure;
 * it carries no other data.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONObject;

public class SendReceiptResponse extends AbstractHereJsonResponse {

    public void onSuccess(JSONObject response) {
        isSuccess = true;
    }

    public void onFailure(ServiceNetworkResponse response) {
        isSuccess = false;
    }
}
