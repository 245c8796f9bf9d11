/*
 * Parses the answer to the location list call. onSuccess passes each entry of the optional
 * "locations" array through toLocation and adds the result to one list, which
 * getCheckedInMerchantLocations returns. toLocation is package-visible and
 * MerchantSaveLocationResponse calls it too, so changing its field mapping changes both responses.
 * A parse error clears the success flag and records service error 01020. A network failure only
 * clears the flag.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.domain.CheckedInMerchantLocation;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.internal.CheckedInMerchantLocationImpl;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.domain.ServiceNetworkResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the merchant's check-in locations from the "locations" array.
 */
public class MerchantGetLocationResponse extends AbstractJsonResponse {

    private static final String LOG_TAG = MerchantGetLocationResponse.class.getSimpleName();
    /**
     * Starts empty and is never null. A missing or empty array leaves it empty, and the response
     * still counts as a success. If a later entry fails to parse, the entries read before it stay
     * in the list.
     */
    private List<CheckedInMerchantLocation> mCheckedInMerchantLocations = new ArrayList<CheckedInMerchantLocation>();

    @Override
    public void onSuccess(JSONObject json) {
        try {
            JSONArray locations = json.optJSONArray("locations");
            // The null check sits in the loop condition, so a body without "locations" runs the
            // loop zero times instead of throwing.
            for (int i = 0; locations != null && i < locations.length(); i++) {
                mCheckedInMerchantLocations.add(toLocation(locations.getJSONObject(i)));
            }
            isSuccess = true;
        } catch (JSONException e) {
            isSuccess = false;
            Logging.e(LOG_TAG, "Exception while parsing merchant locations JSON response. Exception: ", e);
            addError(new ServiceError("01020", "Error while processing JSON response.", ""));
        }
    }

    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
        isSuccess = false;
    }

    public List<CheckedInMerchantLocation> getCheckedInMerchantLocations() {
        // Returns the field itself rather than a copy, so callers share the list with this
        // response.
        return mCheckedInMerchantLocations;
    }

    /**
     * One location as the mobile acquiring API writes it; locationId, status, latitude and
     * longitude are required.
     */
    static CheckedInMerchantLocationImpl toLocation(JSONObject location) throws JSONException {
        CheckedInMerchantLocationImpl checkedInMerchant = new CheckedInMerchantLocationImpl();
        // getString and getDouble throw JSONException when their key is missing, which ends the
        // whole parse. The opt* calls fall back to false or the empty string instead.
        checkedInMerchant.setLocationId(location.getString("locationId"));
        checkedInMerchant.setStatus(location.getString("status"));
        checkedInMerchant.setDefault(location.optBoolean("isDefault"));
        checkedInMerchant.setName(location.optString("name"));
        checkedInMerchant.setInternalName(location.optString("internalName"));
        checkedInMerchant.setLatitude(location.getDouble("latitude"));
        checkedInMerchant.setLongitude(location.getDouble("longitude"));
        checkedInMerchant.setMobility(location.optString("mobility"));
        checkedInMerchant.setPhoneNumber(location.optString("phoneNumber"));
        checkedInMerchant.setGratuityType(location.optString("gratuityType"));
        checkedInMerchant.setTabType(location.optString("tabType"));
        checkedInMerchant.setAvailabilityType(Merchant.AvailabilityTypeEnum.getEnum(location.optString("availability")));
        checkedInMerchant.setCreateDate(location.optString("createDate"));
        checkedInMerchant.setUpdateDate(location.optString("updateDate"));
        return checkedInMerchant;
    }
}
