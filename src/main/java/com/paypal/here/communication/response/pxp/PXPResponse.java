/*
 * Turns a treatment service response body into a PXPTreatmentListDTO with the Gson instance passed
 * in. The outcome is kept in the inherited isSuccess flag: true after a clean parse, false after
 * onFailure.
 */
package com.paypal.here.communication.response.pxp;

import com.google.gson.Gson;
import com.paypal.networking.domain.ServiceNetworkResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonResponse;

import org.json.JSONObject;

public class PXPResponse extends AbstractJsonResponse {

    private Gson _objectMapper;
    private PXPTreatmentListDTO _pxpTreatmentListDTO;

    public PXPResponse(Gson objectMapper){
        super();
        _objectMapper = objectMapper;
    }

    @Override
    public void parseResponse(ServiceNetworkResponse serviceNetworkResponse) {
        // The raw bytes are decoded with the platform default charset, since no charset is given.
        String jsonStr = new String(serviceNetworkResponse.data);
        try {
            _pxpTreatmentListDTO = _objectMapper.fromJson(jsonStr, PXPTreatmentListDTO.class);
            isSuccess = true;
        }catch (Exception e){
            // Any parse error is routed to onFailure, so the DTO keeps its previous value, which
            // is null on a fresh instance.
            onFailure(serviceNetworkResponse);
        }
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        this.isSuccess = true;
    }

    @Override
    public void onFailure(ServiceNetworkResponse response) {
        this.isSuccess = false;
    }

    public PXPTreatmentListDTO getPxpTreatmentListDTO() {
        return _pxpTreatmentListDTO;
    }


}
