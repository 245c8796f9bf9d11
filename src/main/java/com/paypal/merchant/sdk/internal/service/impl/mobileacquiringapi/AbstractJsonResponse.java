package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.ServiceResponse;
import com.paypal.networking.domain.AbstractResponse;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This base class is for all the JSON based requests is to be derived from.
 */
public abstract class AbstractJsonResponse extends AbstractResponse implements
        ServiceResponse<JSONObject, ServiceNetworkResponse> {
    private static final String LOG_TAG = AbstractJsonResponse.class.getSimpleName();

    public ServiceNetworkResponse networkResponse;

    @Override
    public ServiceNetworkResponse getNetworkResponse() {
        return this.networkResponse;
    }

    @Override
    public void parseResponse(final ServiceNetworkResponse networkResponse) {
        // Stored before parsing so getNetworkResponse works even when parsing fails.
        this.networkResponse = networkResponse;

        JSONObject responseEnvelope;

        try {
            JSONObject resultObj = new JSONObject(new String(networkResponse.data));

            // Common to every response, get the responseEnvelope
            responseEnvelope = resultObj.getJSONObject("responseEnvelope");
            String ack = responseEnvelope.getString("ack");
            // optString returns "" when correlationId is absent.
            setCorrelationId(responseEnvelope.optString("correlationId"));

            // The comparison is case-sensitive, and only exactly "Success" reaches onSuccess.
            // Every other value, including SuccessWithWarning, ends in onFailure.
            if (!ack.equals("Success")) {
                try {
                    // failure.
                    if (ack.equalsIgnoreCase("SuccessWithWarning")) {
                        // SuccessWithWarning requires warning, txnHandle, authCode and
                        // responseCode. If any is missing, only error 01034 is recorded.
                        addEventOnSuccessWithFailure(resultObj.getJSONArray("warning"), resultObj.getString("txnHandle"),
                                resultObj.getString("authCode"), resultObj.getString("responseCode"));
                    } else {
                        JSONArray errorArray = resultObj.getJSONArray("error");
                        // Guarantees that a failure always carries at least one error, even when
                        // the server sends an empty error list.
                        if (errorArray.length() == 0) {
                            addError(new ServiceError("-1",
                                    "We received an failure response, with no error details in the payload.", ""));
                        } else {
                            addEventOnFailure(errorArray);
                        }
                    }
                } catch (JSONException e) {
                    Logging.e(LOG_TAG, "Exception while parsing the response. Exception: ", e);
                    addError(new ServiceError("01034", "Error parsing JSON failure message", null));
                }
                // Runs after the errors are recorded, including when parsing the failure details
                // threw.
                onFailure(networkResponse);
            } else {
                // success! call into children
                onSuccess(resultObj);
            }
        } catch (JSONException e) {
            Logging.e(LOG_TAG, "Exception while parsing the response. Exception: ", e);
            if (networkResponse != null && networkResponse.data != null) {
                addError(new ServiceError("01034", new String(networkResponse.data), null));
            } else {
                addError(new ServiceError("01034", "Error parsing JSON response!", null));
            }
        }
    }

    /**
     * The HTTP status becomes the error id; for example, 500 gives "500".
     */
    @Override
    public void basicHttpFailureResponse(final ServiceNetworkResponse response) {
        // The raw response body is passed on as the error data.
        addError(new ServiceError(String.valueOf(response.statusCode), "", new String(response.data)));
    }

    /**
     * This method is used to add custom failure where the requests are successful yet we still get failure responses.
     *
     * @param errorArray
     *            An Array containing errorId, parameter and message fields.
     */
    protected void addEventOnSuccessWithFailure(final JSONArray errorArray, final String txnHandle,
            final String authCode, final String responseCode) {
        // Each warning becomes one error with the same transaction data, e.g.
        // "txnHandle=abc&authCode=123&responseCode=00". A warning missing errorId or message ends
        // the loop, but errors added earlier remain.
        try {
            for (int i = 0; i < errorArray.length(); i++) {
                JSONObject errorObj = errorArray.getJSONObject(i);
                String errorId = errorObj.getString("errorId");
                String message = errorObj.getString("message");

                StringBuilder resultData = new StringBuilder();
                resultData.append("txnHandle").append("=").append(txnHandle).append("&").append("authCode").append("=")
                        .append(authCode).append("&").append("responseCode").append("=").append(responseCode);

                addError(new ServiceError(errorId, message, resultData.toString()));
            }
        } catch (JSONException e) {
            Logging.e(LOG_TAG, "addEventOnSuccessWithFailure Error parsing JSON failure info. Exception: ", e);
        }
    }

    /**
     * This method is used to add custom failure where there exists a failure response. This failure is based on the
     * errorId, parameter and message object.
     *
     * @param errorArray
     *            An Array containing errorId, parameter and message fields.
     */

    protected void addEventOnFailure(final JSONArray errorArray) {
        // Each entry needs errorId and message; parameter is optional and defaults to "". A bad
        // entry ends the loop, but errors added earlier remain.
        try {
            for (int i = 0; i < errorArray.length(); i++) {
                JSONObject errorObj = errorArray.getJSONObject(i);
                String errorId = errorObj.getString("errorId");
                String message = errorObj.getString("message");
                String parameter = errorObj.optString("parameter", "");

                // authentication failures get a fixed error id
                if (message != null && (message.indexOf("Authentication failed") >= 0)) {
                    // This is a case-sensitive substring match, and the server's errorId is
                    // replaced with 520003.
                    addError(new ServiceError("520003", message, parameter));
                } else {
                    addError(new ServiceError(errorId, message, parameter));
                }
            }
        } catch (JSONException e) {
            Logging.e(LOG_TAG, "addEventOnFailure Error parsing JSON failure info. Exception: ", e);
        }
    }

    /**
     * Empty responses are not handled by default.
     */
    @Override
    public boolean canHandleEmptyResponse() {
        return false;
    }
}
