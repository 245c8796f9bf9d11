/*
 * Builds the JSON body for the MerchantGetPreferences API, holding only the fingerprint passed to
 * the constructor.
 */
package com.paypal.here.communication.requests.merchant;

import com.paypal.android.base.Logging;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantGetPreferencesRequest extends AbstractJsonRequest {

    private String _fingerprint;

    public MerchantGetPreferencesRequest(String fingerprint) {
        _fingerprint = fingerprint;
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi("MerchantGetPreferences");
    }

    @Override
    public String getPayloadAsString() {
        JSONObject postData = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a null fingerprint yields {}.
            postData.put("fingerprint", _fingerprint);
        } catch (JSONException jsonException) {
            Logging.e(Logging.LOG_PREFIX, jsonException.getMessage());
        }

        // The full body, fingerprint included, is logged at debug level under the tag APPB.
        Logging.d("APPB", "request: " + postData.toString());
        return postData.toString();
    }

}
