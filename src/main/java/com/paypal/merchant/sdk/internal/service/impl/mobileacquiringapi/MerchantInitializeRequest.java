/*
 * Builds the merchant-initialize request. The URL comes from AllServers under the
 * MerchantInitialize key, and the JSON body holds only a request envelope that names en_US as the
 * error language.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the signed-in merchant's account details, settings and preferences.
 */
public class MerchantInitializeRequest extends AbstractJsonRequest {

    private static final String LOG_TAG = MerchantInitializeRequest.class.getSimpleName();

    @Override
    public String getURI() {
        return AllServers.getUrlForApi("MerchantInitialize");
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
            Logging.e(LOG_TAG, "Exception in getPayloadAsString of MerchantInitializeRequest. Exception: ", e);
        }
        // A JSONException is only logged, and the body is then returned as the empty object {}.
        return payload.toString();
    }
}
