/*
 * Turns the raw network reply of a PXP request into a PXPTreatmentListDTO using the injected Gson
 * instance and records whether that worked in the inherited success flag. parseResponse keeps the
 * raw response, then parses; HTTP failures become a ServiceError through basicHttpFailureResponse.
 */
package com.paypal.merchantcore.domain.pxp;

import com.google.gson.Gson;
import com.paypal.networking.ServiceResponse;
import com.paypal.networking.domain.AbstractResponse;
import com.paypal.networking.domain.ServiceError;
import com.paypal.networking.domain.ServiceNetworkResponse;

/**
 * PXPResponse handles the response from a PxpRequest
 */
public class PXPResponse extends AbstractResponse implements ServiceResponse<PXPTreatmentListDTO, ServiceNetworkResponse> {

   private Gson _objectMapper;
   private PXPTreatmentListDTO _pxpTreatmentListDTO;
   private ServiceNetworkResponse _networkingResponse;

   public PXPResponse(Gson objectMapper) {
      _objectMapper = objectMapper;
   }

   @Override
   public void parseResponse(ServiceNetworkResponse volleyNetworkResponse) {
      // The body bytes are decoded with the platform default charset.
      final String responseAsString = new String(volleyNetworkResponse.data);
      // Stored before parsing so getNetworkResponse still returns the reply when the JSON is
      // malformed.
      _networkingResponse = volleyNetworkResponse;
      try {
         _pxpTreatmentListDTO = _objectMapper.fromJson(responseAsString, PXPTreatmentListDTO.class);
         isSuccess = true;
      } catch (Exception e) {
         // On a parse error the DTO keeps its previous value, null on a fresh instance, and the
         // success flag is cleared.
         onFailure(volleyNetworkResponse);
      }
   }

   @Override
   public void onFailure(ServiceNetworkResponse networkResponse) {
      isSuccess = false;
   }

   @Override
   public void basicHttpFailureResponse(ServiceNetworkResponse volleyNetworkResponse) {
      addError(new ServiceError(volleyNetworkResponse, String.valueOf(volleyNetworkResponse.statusCode), "", new String(volleyNetworkResponse.data), ""));
   }

   @Override
   public void onSuccess(PXPTreatmentListDTO responseObject) {
      isSuccess = true;
   }

   public PXPTreatmentListDTO getPxpTreatmentListDTO() {
      return _pxpTreatmentListDTO;
   }

   @Override
   public ServiceNetworkResponse getNetworkResponse() {
      return _networkingResponse;
   }

   @Override
   public boolean canHandleEmptyResponse() {
      return false;
   }
}
