/*
 * Builds a request to the SimpleUPC image API whose JSON body names the FetchImageByUPC method and
 * passes the UPC under params. There are no extra headers. getRequestMethod is not overridden, so
 * the base class decides the HTTP method.
 */
package com.paypal.here.communication.requests.barcode;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonRequest;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up the product image of a UPC; the reply is "success" and a "result" with the image urls.
 */
public class SimpleUPCImageRequest extends AbstractJsonRequest {

    private static final String LOG_TAG = SimpleUPCImageRequest.class.getSimpleName();
    private final String _upc;

    public SimpleUPCImageRequest(String upc) {
        _upc = upc;
    }

    @Override
    public Map<String, String> getHeaderValues() {
        return new HashMap<>();
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi("SimpleUPCImage");
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    @Override
    public String getPayloadAsString() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("method", "FetchImageByUPC");
            // JSONObject.put with a null value removes the key, so a null UPC sends params as {}.
            payload.put("params", new JSONObject().put("upc", _upc));
        } catch (JSONException e) {
            // After a JSON error the body is whatever was put before the failure; it can be as
            // little as {}. No exception reaches the caller.
            Logging.e(LOG_TAG, "Exception in getPayloadAsString of SimpleUPCImageRequest. Exception: ", e);
        }
        return payload.toString();
    }
}
