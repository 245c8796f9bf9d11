/*
 * Pulls the device update info URL out of a successful response and keeps it for
 * getDeviceUpdateInfoUrl. A missing key sets isSuccess to false and logs it but records no error,
 * while onFailure records a ServiceError carrying the raw response body.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Update Info Response class for HERE API. This response extracts deviceUpdateInfoURL.
 * 
 * 
 */
public class HereUpdateInfoResponse extends AbstractHereJsonResponse {

    private static final String LOG_TAG = HereUpdateInfoResponse.class.getSimpleName();
    private String mDeviceUpdateUrl;

    @Override
    public void onSuccess(JSONObject successPayload) {
        try {

            // getString throws when the key is absent, so isSuccess becomes true only when a URL
            // is present.
            mDeviceUpdateUrl = successPayload.getString("deviceUpdateInfoURL");

            isSuccess = true;

        } catch (JSONException exp) {
            isSuccess = false;
            Logging.e(LOG_TAG, "Exception while processing invoice JSON response. Exception: ", exp);
        }
    }

    @Override
    public void onFailure(ServiceNetworkResponse response) {
        isSuccess = false;
        // The raw response body is passed as the error's detail text.
        addError(new ServiceError("-1", "Error calling take payment.", new String(response.data)));
    }

    /**
     * Gets the device update Info Url
     * 
     * @return String the update url
     */
    public String getDeviceUpdateInfoUrl() {
        return mDeviceUpdateUrl;
    }
}
