/*
 * Reads the id from a refund reply; the reply counts as a success only when "id" is present.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundResponse extends AbstractHereJsonResponse {
    private static final String LOG_TAG = RefundResponse.class.getSimpleName();
    private String mRefundId;

    @Override
    public void onSuccess(JSONObject jsonResponse) {
        try {
            // getString throws when "id" is missing; the catch then marks failure, and mRefundId
            // keeps its earlier value, which is null on first use.
            mRefundId = jsonResponse.getString("id");
            jsonResponse.optString("state");
            isSuccess = true;
        } catch (JSONException e) {
            isSuccess = false;
            Logging.e(LOG_TAG, "Exception while parsing JSON success response from Here RefundRequest. Exception: ", e);
        }
    }

    @Override
    public void onFailure(ServiceNetworkResponse response) {
        isSuccess =  false;
    }

    /**
     * Returns the id of the refund itself, taken from the reply, not the id of the refunded sale.
     */
    public String getTransactionIdForRefund() {
        return mRefundId;
    }
}
