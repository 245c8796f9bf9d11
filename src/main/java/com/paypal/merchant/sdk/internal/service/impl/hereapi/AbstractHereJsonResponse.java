/*
 * Common parser for Here API JSON responses: parseResponse stores the network response, reads the
 * body as JSON and branches on its errorCode field. A non-empty errorCode adds one ServiceError,
 * stores the correlation id and calls onFailure. Otherwise the whole object goes to the subclass's
 * onSuccess. HTTP-level failures arrive through basicHttpFailureResponse instead, and the stored
 * correlation id is read back through getCorrelationId.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.ServiceResponse;
import com.paypal.networking.domain.AbstractResponse;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractHereJsonResponse extends AbstractResponse
        implements ServiceResponse<JSONObject, ServiceNetworkResponse> {
    private static final String LOG_TAG = AbstractHereJsonResponse.class.getSimpleName();
    /**
     * Public and set at the start of every parse, so subclasses and callers can reach the raw
     * response.
     */
    public ServiceNetworkResponse networkResponse;
    private String mCorrelationId;

    @Override
    public ServiceNetworkResponse getNetworkResponse() {
        return this.networkResponse;
    }

    @Override
    public void parseResponse(ServiceNetworkResponse networkResponse) {
        this.networkResponse = networkResponse;

        try {
            JSONObject jsonObject = new JSONObject(new String(networkResponse.data));

            // The null default keeps an absent key apart from an empty one, and both are treated
            // as success below.
            String errorCode = jsonObject.optString("errorCode", null);
            String errorType = null;
            String errorMessage = null;
            String message = null;
            String correlationId = null;

            // A non-empty errorCode field marks an error response.
            if (errorCode != null && errorCode.length() > 0) {
                // errorType and correlationId are required on error bodies. If either is missing,
                // the JSONException handler adds a parse error and onFailure is not called.
                errorType = jsonObject.getString("errorType");
                message = jsonObject.optString("message");
                correlationId = jsonObject.getString("correlationId");
                errorMessage = jsonObject.optString("developerMessage");

                setCorrelationId(correlationId);

                // Example: the message "Invalid Token supplied" matches here and is filed under
                // the token-failure code with errorType as its short text. Any other message keeps
                // errorCode and the network response.
                if (message != null && message.indexOf("Invalid Token") >= 0) {
                    addError(new ServiceError("520003",errorType, message, errorMessage));
                }
                else {
                    addError(new ServiceError(networkResponse,errorCode, errorType, message, errorMessage,null));
                }
                onFailure(networkResponse);

            } else {

                onSuccess(jsonObject);
            }
        } catch (JSONException e) {

            // Reached for a body that is not a JSON object, or for an error body missing a
            // required field; in this case neither onSuccess nor onFailure runs.
            addError(new ServiceError("01034", "Error parsing JSON.", null));

            Logging.e(LOG_TAG, "Exception while parsing JSON response string. Exception: ", e);
        }

    }

    /**
     * The status code becomes the error code through string concatenation, so 404 gives "404", and
     * the raw body becomes the long message.
     */
    @Override
    public void basicHttpFailureResponse(ServiceNetworkResponse httpResponse) {
        // Http communication failure.
        addError(new ServiceError("" + httpResponse.statusCode, "", new String(httpResponse.data)));
    }

    @Override
    public String getCorrelationId() {
        return mCorrelationId;
    }

    @Override
    public void setCorrelationId(String mCorrelationId) {
        this.mCorrelationId = mCorrelationId;
    }

    /**
     * An empty body would not parse as a JSON object in parseResponse, so this reports false.
     */
    @Override
    public boolean canHandleEmptyResponse() {
        return false;
    }

}
