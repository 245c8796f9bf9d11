/*
 * Parses a product search reply into a MiloProductSearchDTO with the injected Gson and sets the
 * inherited isSuccess flag from the outcome. After parseResponse has run, getProductList exposes
 * the parsed result.
 */
package com.paypal.here.communication.response.barcode;

import com.google.gson.Gson;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonResponse;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONObject;

public class MiloResponse extends AbstractJsonResponse{

    private Gson _objectMapper;
    private MiloProductSearchDTO _miloProductSearchDTO;

    public MiloResponse(Gson objectMapper) {
        _objectMapper = objectMapper;
    }

    @Override
    public void parseResponse(ServiceNetworkResponse response) {
        // The body bytes are decoded with the platform default charset.
        final String jsonRawString = new String(response.data);
        try {
            // Any exception from Gson, such as one caused by malformed JSON, is caught below and
            // sent to onFailure, and this field then keeps whatever value it had before the call.
            _miloProductSearchDTO = _objectMapper.fromJson(jsonRawString, MiloProductSearchDTO.class);
            onSuccess(_miloProductSearchDTO);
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

    public MiloProductSearchDTO getProductList(){
        return this._miloProductSearchDTO;
    }
}
