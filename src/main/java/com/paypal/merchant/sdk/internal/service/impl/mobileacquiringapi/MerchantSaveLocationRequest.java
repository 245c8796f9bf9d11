/*
 * Turns one CheckedInMerchantLocationImpl into the body of the save-location call, posted to the
 * URL AllServers gives for MerchantSaveLocation. The body holds a "location" object beside the
 * en_US request envelope. The location given to the constructor is read only when the payload is
 * built, so changes made to it before then are sent.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.CheckedInMerchantLocationImpl;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves a check-in location of the merchant: a new one when it has no locationId yet, otherwise
 * the one with that id. Its availability opens or closes the location.
 */
public class MerchantSaveLocationRequest extends AbstractJsonRequest {

    private static final String LOG_TAG = MerchantSaveLocationRequest.class.getSimpleName();
    private CheckedInMerchantLocationImpl mLocation;

    public MerchantSaveLocationRequest(CheckedInMerchantLocationImpl location) {
        mLocation = location;
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi("MerchantSaveLocation");
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    @Override
    public String getPayloadAsString() {
        JSONObject payload = new JSONObject();
        try {
            JSONObject location = new JSONObject();
            // putOpt skips null values. A location without an id is sent with no locationId key,
            // and unset text fields are left out the same way.
            location.putOpt("locationId", mLocation.getLocationId());
            location.putOpt("name", mLocation.getName());
            location.putOpt("internalName", mLocation.getInternalName());
            // Latitude and longitude use put, not putOpt. A NaN or infinite value makes put throw,
            // the catch skips everything after it, and the body goes out as {}.
            location.put("latitude", mLocation.getLatitude());
            location.put("longitude", mLocation.getLongitude());
            location.putOpt("mobility", mLocation.getMobility());
            location.putOpt("phoneNumber", mLocation.getPhoneNumber());
            location.putOpt("gratuityType", mLocation.getGratuityType());
            location.putOpt("tabType", mLocation.getTabType());
            // The enum is sent as its getName() string, and only when it is set.
            if (mLocation.getAvailabilityType() != null) {
                location.put("availability", mLocation.getAvailabilityType().getName());
            }
            payload.put("location", location);
            payload.put("requestEnvelope", new JSONObject().put("errorLanguage", "en_US"));
        } catch (JSONException e) {
            Logging.e(LOG_TAG, "Exception in getPayloadAsString of MerchantSaveLocationRequest. Exception: ", e);
        }
        return payload.toString();
    }
}
