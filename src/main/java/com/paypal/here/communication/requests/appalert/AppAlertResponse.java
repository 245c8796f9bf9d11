/*
 * Turns the body of an app alert reply into a map of alert id to message, and records success or
 * failure in the inherited response state. parseResponse decodes the body with Gson and then calls
 * either onSuccess or onFailure. basicHttpFailureResponse records an HTTP error instead. Both
 * entry points keep the network response for getNetworkResponse. getParsedMessages only has a
 * value after onSuccess has run.
 */
package com.paypal.here.communication.requests.appalert;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.networking.ServiceResponse;
import com.paypal.networking.domain.AbstractResponse;
import com.paypal.networking.domain.ServiceNetworkResponse;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Parses the app alert messages: a JSON object of alert id to message text.
 */
public class AppAlertResponse extends AbstractResponse implements
        ServiceResponse<Map<String, String>, ServiceNetworkResponse> {

    private final Gson _objectMapper;
    private ServiceNetworkResponse _networkResponse;
    private Map<String, String> _parsedMessages;

    public AppAlertResponse(Gson objectMapper) {
        _objectMapper = objectMapper;
    }

    @Override
    public void parseResponse(ServiceNetworkResponse networkResponse) {
        _networkResponse = networkResponse;
        try {
            // The anonymous TypeToken subclass keeps the generic Map<String, String> type at run
            // time, which fromJson needs in order to build string values.
            final Type type = new TypeToken<Map<String, String>>() {}.getType();
            // The bytes are decoded with the platform default charset. An empty body makes Gson
            // return null, which takes the failure branch without adding an error.
            Map<String, String> messages = _objectMapper.fromJson(new String(networkResponse.data), type);
            if (messages != null) {
                onSuccess(messages);
            } else {
                onFailure(networkResponse);
            }
        } catch (Exception e) {
            // Any exception goes through this path, including malformed JSON and a value that is
            // not a string. It adds error 01034 and marks the response failed.
            addError(new ServiceError("01034", "Error parsing JSON response!", null));
            onFailure(networkResponse);
        }
    }

    @Override
    public void basicHttpFailureResponse(ServiceNetworkResponse networkResponse) {
        _networkResponse = networkResponse;
        // The HTTP status code becomes the error code, and the raw body becomes the third
        // argument. isSuccess is not touched here.
        addError(new ServiceError(String.valueOf(networkResponse.statusCode), "", new String(networkResponse.data)));
    }

    @Override
    public void onSuccess(Map<String, String> messages) {
        _parsedMessages = messages;
        isSuccess = true;
    }

    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
        isSuccess = false;
    }

    /**
     * Null until a parse succeeds.
     */
    public Map<String, String> getParsedMessages() {
        return _parsedMessages;
    }

    @Override
    public boolean canHandleEmptyResponse() {
        return false;
    }

    @Override
    public ServiceNetworkResponse getNetworkResponse() {
        return _networkResponse;
    }
}
