/*
 * Reads deviceUpdateInfoURL from a GetDeviceUpdateInfo reply; a reply without it counts as
 * failure.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the url of the reader's update information, deviceUpdateInfoURL, which is required.
 */
public class GetDeviceUpdateInfoResponse extends AbstractJsonResponse {

    private static final String LOG_TAG = GetDeviceUpdateInfoResponse.class.getSimpleName();
    private String mDeviceUpdateUrl;

    @Override
    public void onSuccess(JSONObject json) {
        try {
            // getString throws when the key is missing, leaving mDeviceUpdateUrl null and
            // isSuccess false. No ServiceError is added in that case.
            mDeviceUpdateUrl = json.getString("deviceUpdateInfoURL");
            isSuccess = true;
        } catch (JSONException e) {
            isSuccess = false;
            Logging.e(LOG_TAG, "Exception while processing GetDeviceUpdateInfo JSON response. Exception: ", e);
        }
    }

    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
        isSuccess = false;
    }

    /**
     * Stays null until onSuccess finds the url.
     */
    public String getDeviceUpdateInfoUrl() {
        return mDeviceUpdateUrl;
    }
}
