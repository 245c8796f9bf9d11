/*
 * Builds the JSON body for the MerchantSetPreferences API: the merchant's fingerprint together
 * with the preferences array supplied by the caller.
 */
package com.paypal.here.communication.requests.merchant;

import com.paypal.android.base.Logging;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantSetPreferencesRequest extends AbstractJsonRequest {



    private static final String LOG_TAG = MerchantSetPreferencesRequest.class.getSimpleName();



    private final IMerchant _merchant;

    /**
     * Read when getPayloadAsString runs, so the body reflects the array's contents at that moment.
     */
    private final JSONArray _preferences;

    public MerchantSetPreferencesRequest(IMerchant merchant, JSONArray preferences) {
        _merchant = merchant;
        _preferences = preferences;
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi("MerchantSetPreferences");
    }

    @Override
    public String getPayloadAsString() {
        JSONObject postData = new JSONObject();
        try {
            postData.put("fingerprint", _merchant.getFingerPrint());
            postData.put("preferences", _preferences);
        } catch (JSONException jsonException) {
            // On a JSON error, only the tag is logged, not the exception message, and the fields
            // added so far are still sent.
            Logging.e(LOG_TAG, LOG_TAG);
        }
        return postData.toString();
    }
}
