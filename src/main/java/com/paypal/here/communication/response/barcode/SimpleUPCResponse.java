/*
 * Parses a product lookup reply into a SimpleUPCProductDTO with the injected Gson, sets the
 * inherited isSuccess flag from the outcome, and exposes the parsed object through
 * getSimpleUPCProductDTO once parseResponse has run.
 */
package com.paypal.here.communication.response.barcode;

import com.google.gson.Gson;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonResponse;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONObject;

/*
 * Json POJO container to deserialize response
 * payload from the service calls.
 */
public class SimpleUPCResponse extends AbstractJsonResponse{
    private Gson _objectMapper;
    private SimpleUPCProductDTO _simpleUPCProductDTO;

    public SimpleUPCResponse(Gson objectMapper) {
        _objectMapper = objectMapper;
    }

    @Override
    public void parseResponse(ServiceNetworkResponse response) {
        // The body bytes are decoded with the platform default charset.
        String jsonRawString = new String(response.data);
        try {
            // When Gson throws on this line, the assignment does not happen, so the field keeps
            // its earlier value (null on a fresh instance) and onFailure clears isSuccess.
            _simpleUPCProductDTO = _objectMapper.fromJson(jsonRawString, SimpleUPCProductDTO.class);
            onSuccess(_simpleUPCProductDTO);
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

    public SimpleUPCProductDTO getSimpleUPCProductDTO(){
        return this._simpleUPCProductDTO;
    }
}
