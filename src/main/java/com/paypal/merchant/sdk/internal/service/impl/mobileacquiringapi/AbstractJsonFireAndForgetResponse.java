/*
 * Judges a fire-and-forget reply by HTTP status alone instead of parsing a responseEnvelope:
 * status 200 becomes a synthetic result object passed to onSuccess, and any other status records a
 * ServiceError.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This base class is for all the JSON based fire and forget request is to be derived from.
 */
public abstract class AbstractJsonFireAndForgetResponse extends AbstractJsonResponse {
    private static final String LOG_TAG = AbstractJsonFireAndForgetResponse.class.getSimpleName();

    @Override
    public void parseResponse(final ServiceNetworkResponse networkResponse) {
        this.networkResponse = networkResponse;

        JSONObject resultObj = null;
        try {
            if (networkResponse.data != null) {
            }

            // Only exactly 200 counts; e.g. a 204 records error 01031 and returns before
            // onSuccess, and onFailure is not called on this path.
            if (networkResponse.statusCode == 200) {
                // success! command acknowledged
                resultObj = new JSONObject();
                resultObj.put("ack", "success");
            } else {
                addError(new ServiceError("01031", "We were unable to process the Http Request", null));
                return;
            }
        } catch (JSONException e) {
            Logging.e(LOG_TAG, "Exception while parsing the response. Exception: ", e);
        }

        // send success to children
        onSuccess(resultObj);
    }

    /**
     * Returns true where AbstractJsonResponse returns false, since the body is never read here.
     */
    @Override
    public boolean canHandleEmptyResponse() {
        return true;
    }

}
