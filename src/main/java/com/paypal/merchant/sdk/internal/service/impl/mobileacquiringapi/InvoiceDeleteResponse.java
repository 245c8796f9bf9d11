/*
 * Reports a delete-invoice result only by which callback runs; the reply body is not read.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONObject;

/**
 * Response of an invoice delete request.
 */
public class InvoiceDeleteResponse extends AbstractJsonResponse {

    @Override
    public void onSuccess(JSONObject jResponse) {
        this.isSuccess = true;
    }

    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
        this.isSuccess = false;
    }
}
