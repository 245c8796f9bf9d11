/*
 * Records only whether setting merchant preferences succeeded, through the inherited isSuccess
 * flag: onSuccess sets it to true and onFailure sets it to false.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONObject;

public class SetMerchantPreferencesResponse extends AbstractHereJsonResponse {

    private static final String LOG_TAG = SetMerchantPreferencesResponse.class.getSimpleName();

    public SetMerchantPreferencesResponse() {
        super();
    }

    /**
     * The result object is never read, so any body that reaches onSuccess counts as success.
     */
    @Override
    public void onSuccess(final JSONObject resultObject) {

        // result is SUCCESS, no values.
        isSuccess = true;
    }

    @Override
    public void onFailure(final ServiceNetworkResponse networkResponse) {

        // nothing in the payload
        isSuccess = false;
    }
}
