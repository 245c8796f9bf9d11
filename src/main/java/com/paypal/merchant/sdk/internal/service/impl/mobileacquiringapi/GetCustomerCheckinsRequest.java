/*
 * Builds the JSON body for GetCustomerCheckins from the one location id given at construction.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the customers checked in at one of the merchant's locations.
 */
public class GetCustomerCheckinsRequest extends AbstractJsonRequest {

    private static final String LOG_TAG = GetCustomerCheckinsRequest.class.getSimpleName();
    private String mLocationId;

    public GetCustomerCheckinsRequest(String locationId) {
        mLocationId = locationId;
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi("GetCustomerCheckins");
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    @Override
    public String getPayloadAsString() {
        JSONObject payload = new JSONObject();
        try {
            // org.json drops a key put with a null value, so a null location id sends a payload
            // without locationId.
            payload.put("locationId", mLocationId);
            // Like the other JSON requests shown, this carries an envelope asking for English
            // error messages.
            payload.put("requestEnvelope", new JSONObject().put("errorLanguage", "en_US"));
        } catch (JSONException e) {
            // On a JSON error the log is the only trace; any keys already put are still sent.
            Logging.e(LOG_TAG, "Exception in getPayloadAsString of GetCustomerCheckinsRequest. Exception: ", e);
        }
        return payload.toString();
    }
}
