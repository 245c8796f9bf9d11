/*
 * Turns an ampersand-separated body of name=value pairs into a map and then a JSONObject,
 * URL-decoding each value as UTF-8. The object goes to onSuccess only when its ACK entry equals
 * "Success". Any other ACK, including an absent one, goes to onFailure, and before that an error
 * is added if the body carries an L_ERRORCODE0 entry. Subclasses supply onSuccess and onFailure,
 * and networkResponse is stored before either one runs.
 */
package com.paypal.merchant.sdk.internal.service.impl;

import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonResponse;
import com.paypal.networking.domain.ServiceNetworkResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Parses name-value pair responses into a JSON object.
 */
public abstract class AbstractNVPResponse extends AbstractJsonResponse {
    private static final String LOG_TAG = AbstractNVPResponse.class.getSimpleName();
    private static final String TOKEN_EXPIRATION_KEY = "L_ERRORCODE0";

    private static final String TOKEN_EXPIRATION_SHORT_MESSAGE = "Authentication Authorization Failed";
    private static final String TOKEN_EXPIRATION_LONG_MESSAGE = "Token is not valid";

    @Override
    public void parseResponse(ServiceNetworkResponse networkResponse) {
        this.networkResponse = networkResponse;
        String bodyString = new String(networkResponse.data);

        // Pairs are split on every ampersand, and String.split drops trailing empty pieces, so a
        // body ending in "&" adds no empty entry; for example "ACK=Success&TOKEN=" gives the two
        // pieces "ACK=Success" and "TOKEN=".
        String[] arrVariables = bodyString.split("&");
        HashMap<String, String> map = new HashMap<String, String>();

        for (int i = 0; i < arrVariables.length; i++) {
            // A later duplicate name overwrites the earlier one in the map. For "TOKEN=" the split
            // yields only ["TOKEN"], so the entry takes the empty-string branch below.
            String[] parts = arrVariables[i].split("=");
            // A name without a value maps to an empty string
            map.put(parts[0], parts.length > 1 ? decodeValue(parts[1]) : "");
        }
        JSONObject jsonObject = new JSONObject(map);

        if (jsonObject != null) {
            String positivValue = "Success";
            String ackValue = jsonObject.optString("ACK");
            if (ackValue.equals(positivValue)) {
                onSuccess(jsonObject);
            } else {
                // Check for token expiration
                checkTokenExpirationFailure(map);
                onFailure(networkResponse);
            }
        } else {
            onFailure(networkResponse);
        }
    }

    /**
     * Returns the value URL-decoded as UTF-8, so "%20" and "+" both become spaces; if the charset
     * were reported unsupported, the raw text is kept unchanged.
     */
    private static String decodeValue(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Adds the token-failure error whenever L_ERRORCODE0 is present, whatever its value. The
     * parser calls it only on the non-Success path, and always before onFailure, so the error is
     * already recorded when onFailure runs.
     */
    private void checkTokenExpirationFailure(HashMap<String, String> responseMap) {
        String errorCode = null;
        if (responseMap != null) {
            errorCode = responseMap.get(TOKEN_EXPIRATION_KEY);
            if (errorCode != null) {
                // Assume token is expired in this case
                addError(new ServiceError("520003", TOKEN_EXPIRATION_SHORT_MESSAGE, TOKEN_EXPIRATION_LONG_MESSAGE));
            }
        }
    }

}
