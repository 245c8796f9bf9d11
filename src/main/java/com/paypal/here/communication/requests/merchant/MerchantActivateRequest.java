/*
 * Builds the JSON body for the MerchantActivate API: a request envelope with en_US as error
 * language, and issueDebitCard set to false.
 */
package com.paypal.here.communication.requests.merchant;

import com.paypal.android.base.Logging;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantActivateRequest extends AbstractJsonRequest {

    private static final String LOG_TAG = "MerchantActivateRequest";

    @Override
    public String getURI() {
        return AllServers.getUrlForApi("MerchantActivate");
    }

    @Override
    public String getPayloadAsString() {

        JSONObject postData = new JSONObject();

        JSONObject requestEnvelope = new JSONObject();
        try {

            // The envelope uses the lowercase key requestEnvelope, unlike the reader requests in
            // this package.
            requestEnvelope.put("errorLanguage", "en_US");
            postData.put("requestEnvelope", requestEnvelope);

            postData.put("issueDebitCard", false);

        } catch (JSONException jsonException) {

            // After a failed put, the partly built object is still returned and sent.
            Logging.e(LOG_TAG, jsonException.getMessage());
        }

        return postData.toString();
    }
}
