package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.impl.AbstractNVPResponse;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONObject;

/**
 * Response received for void requests from the paypal server. It will have the authorization id mId
 * and the correlation Id mCorrelationId for post checks
 */
public class NVPVoidResponse extends AbstractNVPResponse {

    /**
     * The transaction id voided by this operation
     */
    private String mId;

    /**
     * CorrelationId for help from PayPal support
     */
    private String mCorrelationId;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSuccess(JSONObject nvpJsonResponse) {
        // isSuccess is only set when a response object is present; a null response leaves it
        // unchanged.
        if (nvpJsonResponse != null) {
            // optString leaves these as "" rather than null when the server omits the key.
            mId = nvpJsonResponse.optString("AUTHORIZATIONID");
            mCorrelationId = nvpJsonResponse.optString("CORRELATIONID");
            isSuccess = true;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFailure(ServiceNetworkResponse response) {
        // Overrides any earlier success on this instance.
        isSuccess = false;
    }

    /**
     * Transaction Id voided by this operation.
     */
    public String getId() {
        return mId;
    }

    /**
     * Gets the CorrelationId which can be helpful when checking with PayPal support team for any
     * issues with processing.
     */
    @Override
    public String getCorrelationId() {
        return mCorrelationId;
    }

}
