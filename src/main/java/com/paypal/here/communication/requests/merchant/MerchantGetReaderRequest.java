/*
 * Builds the JSON body for the MerchantGetReaderStatus API, which contains only a request envelope
 * with en_US as error language.
 */
package com.paypal.here.communication.requests.merchant;

import com.paypal.android.base.Logging;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests the card reader status of the merchant.
 */
public class MerchantGetReaderRequest extends AbstractJsonRequest {

    private static final String LOG_TAG = "MerchantGetReaderRequest";


    /**
     * Holds no state; each call to getPayloadAsString builds the same body.
     */
    public MerchantGetReaderRequest() {
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi("MerchantGetReaderStatus");
    }

    @Override
    public String getPayloadAsString() {
        JSONObject postData = new JSONObject();
        JSONObject requestEnvelopeObject = new JSONObject();

        try {
            requestEnvelopeObject.put("errorLanguage", "en_US");
            // The key is spelled RequestEnvelope with a capital R, unlike the activate request's
            // requestEnvelope, so the two bodies differ in that key.
            postData.put("RequestEnvelope", requestEnvelopeObject);
        } catch (JSONException jsonException) {

            Logging.e(LOG_TAG, jsonException.getMessage());
        }

        // The finished body is logged at debug level before it is returned.
        Logging.d(LOG_TAG, "Merchant get reader status: " + postData.toString());
        return postData.toString();
    }
}
