/*
 * Turns a raw service reply into a SendImageDTO with the Gson instance given at construction and
 * records in the inherited isSuccess flag whether that worked. parseResponse drives the flow, and
 * getImageDTO then returns the parsed object.
 */
package com.paypal.here.communication.response;

import com.google.gson.Gson;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonResponse;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONObject;

public class SendImageResponse extends AbstractJsonResponse {

    private final Gson _objectMapper;

    private SendImageDTO _imageDTO;

    public SendImageResponse(final Gson mapper) {
        this._objectMapper = mapper;
    }

    @Override
    public void parseResponse(ServiceNetworkResponse response) {
        // The body bytes are decoded with the platform default charset before the text goes to
        // Gson.
        final String jsonRawString = new String(response.data);
        try {
            // If fromJson throws, this assignment is skipped, so _imageDTO keeps its earlier value
            // (null on a fresh instance) and the catch routes the reply to onFailure.
            _imageDTO = _objectMapper.fromJson(jsonRawString, SendImageDTO.class);
            onSuccess(_imageDTO);
        } catch (Exception e) {
            onFailure(response);
        }
    }

    @Override
    public void onSuccess(JSONObject jsonObj) {
        isSuccess = true;
    }

    @Override
    public void onFailure(ServiceNetworkResponse res) {
        isSuccess = false;
    }

    public SendImageDTO getImageDTO(){
        return _imageDTO;
    }
}
