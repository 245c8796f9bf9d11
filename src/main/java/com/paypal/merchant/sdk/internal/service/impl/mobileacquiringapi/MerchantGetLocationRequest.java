/*
 * Builds the request for the merchant's saved check-in locations. The URL comes from AllServers
 * under the MerchantGetLocation key, and the JSON body holds only a request envelope that names
 * en_US as the error language.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the merchant's saved check-in locations.
 */
public class MerchantGetLocationRequest extends AbstractJsonRequest {

    private static final String LOG_TAG = MerchantGetLocationRequest.class.getSimpleName();

    @Override
    public String getURI() {
        return AllServers.getUrlForApi("MerchantGetLocation");
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    @Override
    public String getPayloadAsString() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("requestEnvelope", new JSONObject().put("errorLanguage", "en_US"));
        } catch (JSONException e) {
            Logging.e(LOG_TAG, "Exception in getPayloadAsString of MerchantGetLocationRequest. Exception: ", e);
        }
        // If building the envelope throws, the error is only logged and the body returned is the
        // empty object {}.
        return payload.toString();
    }
}
