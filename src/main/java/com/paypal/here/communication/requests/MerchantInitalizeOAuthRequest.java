/*
 * Sends a merchant initialize call to the OAuth endpoint, authorized with a bearer access token.
 * It overrides the URI, headers and payload; the payload always reports status SWIPER_OUT with
 * empty serial, batch and family fields.
 */
package com.paypal.here.communication.requests;

import com.paypal.android.base.Logging;
import com.paypal.android.base.TokenManager;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.domain.CardReaderInfo;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantInitializeRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extension of MerchantInitializeRequest to use serverKey for OAuth server
 */
public class MerchantInitalizeOAuthRequest extends MerchantInitializeRequest {
    @Override
    public String getURI() {
        // Both query parameters are sent with empty values rather than being left out.
        return AllServers.getUrlForApi("MerchantInitializeOAuthApiPath") + "?fingerprint=&localStatus=";
    }

    @Override
    public Map<String, String> getHeaderValues() {
        Map<String, String> headers = new HashMap<String, String>();
        // The access token is read on each call, so a refreshed token is picked up without
        // building a new request.
        headers.put("Authorization", "Bearer " + TokenManager.getAccessToken());
        headers.put("X-PAYPAL-REQUEST-DATA-FORMAT", "JSON");
        headers.put("X-PAYPAL-RESPONSE-DATA-FORMAT", "JSON");
        headers.put("X-PAYPAL-APPLICATION-ID", SDKCore.getAppID());
        headers.put("User-Agent", AllServers.getUserAgent());

        // Non-live servers are called without a client certificate.
        if(!SDKCore.isLiveServer()){
            headers.put("CLIENT-AUTH", "No Cert");
        }

        return headers;
    }

    @Override
    public String getPayloadAsString() {
        JSONObject payLoadJSON = new JSONObject();
        try {
            // The reader status is fixed and the reader identifiers are empty strings, so no
            // reader details are sent.
            payLoadJSON.put("status", CardReaderInfo.Status.SWIPER_OUT);
            payLoadJSON.put("serial", "");
            payLoadJSON.put("batch", "");
            payLoadJSON.put("family", "");
        } catch (JSONException jsonExcpetion) {
            // A failed put is only logged; the object is still returned with whatever fields were
            // added before the failure.
            com.paypal.merchant.sdk.internal.util.Logging.e(Logging.LOG_PREFIX,
                    "Exception in getPayloadAsString of MerchantInitializeRequest. Exception: ", jsonExcpetion);
        }

        return payLoadJSON.toString();
    }
}
