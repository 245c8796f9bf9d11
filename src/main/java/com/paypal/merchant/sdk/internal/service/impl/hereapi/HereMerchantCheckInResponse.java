/*
 * Turns a successful check-in JSON payload into a CheckedInMerchantLocationImpl, which callers
 * then read through getCheckedInMerchant. onSuccess fills the location one field at a time and
 * sets isSuccess only after every required key has parsed. A JSONException on any required key
 * sets isSuccess to false, logs the error and records a ServiceError. onFailure only clears the
 * flag and leaves the stored location unchanged, so it stays null if onSuccess never ran.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.domain.CheckedInMerchantLocation;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.internal.CheckedInMerchantLocationImpl;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response class for the check-in merchant API call of Here API.
 */
public class HereMerchantCheckInResponse extends AbstractHereJsonResponse {
    private static final String LOG_TAG = HereMerchantCheckInResponse.class.getSimpleName();
    private CheckedInMerchantLocationImpl mCheckedInMerchant;

    @Override
    public void onSuccess(JSONObject successPayload) {
        try {
            // The object is assigned before parsing starts, so after a parse error
            // getCheckedInMerchant returns a partly filled location rather than null.
            mCheckedInMerchant = new CheckedInMerchantLocationImpl();
            mCheckedInMerchant.setStatus(successPayload.getString("status"));
            mCheckedInMerchant.setLocationId(successPayload.getString("id"));
            mCheckedInMerchant.setCreateDate(successPayload.getString("createDate"));
            mCheckedInMerchant.setUpdateDate(successPayload.getString("updateDate"));
            // The coordinates arrive as strings and are converted with Double.valueOf; text that
            // is not a number throws NumberFormatException, which the JSONException handler below
            // does not catch.
            mCheckedInMerchant.setLatitude(Double.valueOf(successPayload.getString("latitude")));
            mCheckedInMerchant.setLongitude(Double.valueOf(successPayload.getString("longitude")));
            mCheckedInMerchant.setInternalName(successPayload.getString("internalName"));
            mCheckedInMerchant.setMobility(successPayload.getString("mobility"));
            // optString returns an empty string when the key is absent, so phoneNumber and
            // tabExpirationDate are optional, while every getString key is required and throws if
            // missing.
            mCheckedInMerchant.setPhoneNumber(successPayload.optString("phoneNumber"));
            mCheckedInMerchant.setGratuityType(successPayload.getString("gratuityType"));
            mCheckedInMerchant.setTabType(successPayload.getString("tabType"));
            mCheckedInMerchant.setTabExpirationDate(successPayload.optString("tabExpirationDate"));
            mCheckedInMerchant.setAvailabilityType(
                    Merchant.AvailabilityTypeEnum.getEnum(successPayload.getString("availability")));
            isSuccess = true;
        } catch (JSONException exp) {
            isSuccess = false;
            Logging.e(LOG_TAG, "Exception while parsing checked in merchants JSON response. Exception: ", exp);
            addError(new ServiceError("01020", "Error while processing JSON response.", ""));
        }
    }

    @Override
    public void onFailure(ServiceNetworkResponse response) {
        isSuccess = false;
    }

    /**
     * Gets checked in merchant
     *
     * @return the check-in merchant details
     */
    public CheckedInMerchantLocation getCheckedInMerchant() {
        return mCheckedInMerchant;
    }
}
