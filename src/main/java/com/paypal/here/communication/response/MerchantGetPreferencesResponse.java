/*
 * Reads a JSON preferences reply. Success requires responseEnvelope.ack to be exactly "Success",
 * and in that case the fingerprint field is kept. A different ack, a missing envelope or ack, or
 * an HTTP failure sets isSuccess to false.
 */
package com.paypal.here.communication.response;

import com.paypal.android.base.Logging;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonResponse;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MerchantGetPreferencesResponse
 */
public class MerchantGetPreferencesResponse extends AbstractJsonResponse {

    private String _fingerprint;

    @Override
    public void onSuccess(JSONObject jsonObject) {
        // get response envelope and check for success code
        try {
            JSONObject responseEnvelope = jsonObject.getJSONObject("responseEnvelope");
            String ack = responseEnvelope.getString("ack");
            if (ack.equals("Success")) {
                isSuccess = true;

                // A missing fingerprint becomes "" rather than null. On failure the field keeps
                // its earlier value.
                _fingerprint = jsonObject.optString("fingerprint", "");
            }
            else {
                isSuccess = false;
            }
        } catch (JSONException e) {
            // A JSONException reaches here when responseEnvelope or its ack field is missing.
            Logging.e(Logging.LOG_PREFIX, e.getMessage());
            isSuccess = false;
        }
    }

    @Override
    public void onFailure(ServiceNetworkResponse httpResponse) {
        isSuccess = false;
    }

    public String getFingerprint() { return _fingerprint; }

}
