/*
 * Parses a JSON body in which a non-empty "name" field marks an error. Such a response records its
 * debugId as the correlation id, adds one ServiceError and calls onFailure, while any other body
 * goes to onSuccess. This replaces the parent's errorCode-based check with a different field
 * layout. A body that is not JSON, or an error body lacking "message", adds a parse error and
 * calls neither callback.
 */
package com.paypal.merchant.sdk.internal.service.impl;

import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.AbstractHereJsonResponse;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractPlatformResponse extends AbstractHereJsonResponse {
    private static final String LOG_TAG = AbstractPlatformResponse.class.getSimpleName();

    @Override
    public void parseResponse(ServiceNetworkResponse networkResponse) {
        this.networkResponse = networkResponse;

        try {
            JSONObject jsonObject = new JSONObject(new String(networkResponse.data));

            String errorCode = jsonObject.optString("name");
            String errorMessage = null;
            String message = null;
            String correlationId = null;

            // A name field marks an error response.
            if(StringUtil.isNotEmpty(errorCode)) {
                // message is required here: if it is absent, getString throws and control jumps to
                // the parse-error handler, which skips onFailure.
                message = jsonObject.getString("message");
                correlationId = jsonObject.optString("debugId");
                jsonObject.optString("information_link");
                errorMessage = jsonObject.optString("details");

                setCorrelationId(correlationId);

                // A message containing "Invalid Token" is filed under the same code the other
                // parsers use for token failure. Any other message keeps the network response and
                // uses the name as its code.
                if(message!=null && message.indexOf("Invalid Token")>=0) {
                    addError(new ServiceError("520003",errorCode, message, errorMessage));
                }
                else {
                    addError(new ServiceError(networkResponse,errorCode, null, message, errorMessage,null));
                }

                onFailure(networkResponse);

            } else {
                onSuccess(jsonObject);
            }
        } catch (JSONException e) {
            addError(new ServiceError("01034", "Error parsing JSON.", null));
            Logging.e(LOG_TAG, "Exception while parsing JSON response string. Exception: ", e);
        }
    }

}
