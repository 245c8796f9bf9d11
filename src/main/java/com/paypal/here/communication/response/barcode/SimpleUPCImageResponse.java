/*
 * Parses an image lookup reply into a SimpleUPCImageDTO with the injected Gson and records in the
 * inherited isSuccess flag whether parsing worked. getSimpleUPCProductDTO returns that image DTO
 * despite its name.
 */
package com.paypal.here.communication.response.barcode;

import com.google.gson.Gson;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonResponse;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONObject;

public class SimpleUPCImageResponse extends AbstractJsonResponse{
    private Gson _objectMapper;
    private SimpleUPCImageDTO _simpleUPCImageDTO;

    public SimpleUPCImageResponse(Gson objectMapper) {
        _objectMapper = objectMapper;
    }

    @Override
    public void parseResponse(ServiceNetworkResponse response) {
        // The body bytes are decoded with the platform default charset.
        String jsonRawString = new String(response.data);
        try {
            // When fromJson throws, the assignment is skipped, so the field keeps its prior value
            // (null on a fresh instance) and onFailure clears isSuccess.
            _simpleUPCImageDTO = _objectMapper.fromJson(jsonRawString, SimpleUPCImageDTO.class);
            onSuccess(_simpleUPCImageDTO);
        } catch (Exception e) {
            onFailure(response);
        }
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {

        isSuccess = true;
    }

    @Override
    public void onFailure(ServiceNetworkResponse jsonObject) {

        isSuccess = false;
    }

    public SimpleUPCImageDTO getSimpleUPCProductDTO(){
        return this._simpleUPCImageDTO;
    }
}
