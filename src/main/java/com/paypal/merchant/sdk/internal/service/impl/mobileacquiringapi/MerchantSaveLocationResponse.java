/*
 * Parses the save-location answer by passing its required "location" object to
 * MerchantGetLocationResponse.toLocation, so saved and listed locations share one field mapping. A
 * missing location, or a missing required field inside it, clears the success flag and records
 * service error 01020. A network failure only clears the flag.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.CheckedInMerchantLocationImpl;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the saved location, as the server stored it, from "location".
 */
public class MerchantSaveLocationResponse extends AbstractJsonResponse {

    private static final String LOG_TAG = MerchantSaveLocationResponse.class.getSimpleName();
    /**
     * Null unless onSuccess has parsed a location, so read it only when the success flag is set.
     */
    private CheckedInMerchantLocationImpl mCheckedInMerchantLocation;

    @Override
    public void onSuccess(JSONObject json) {
        try {
            mCheckedInMerchantLocation = MerchantGetLocationResponse.toLocation(json.getJSONObject("location"));
            isSuccess = true;
        } catch (JSONException e) {
            isSuccess = false;
            Logging.e(LOG_TAG, "Exception while parsing saved location JSON response. Exception: ", e);
            addError(new ServiceError("01020", "Error while processing JSON response.", ""));
        }
    }

    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
        isSuccess = false;
    }

    public CheckedInMerchantLocationImpl getCheckedInMerchantLocation() {
        return mCheckedInMerchantLocation;
    }
}
