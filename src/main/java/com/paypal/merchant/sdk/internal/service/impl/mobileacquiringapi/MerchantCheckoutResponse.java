package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONObject;

/***********************************************************************************************************************
 * When we merchant checkout, we don't need to parse the JSONResponse because we don't do
 * anything with it.
 **********************************************************************************************************************/
public class MerchantCheckoutResponse extends AbstractJsonResponse {

    /*******************************************************************************************************************
     * Handler for the successful checkout call.
     *
     * @param json The JSON object for the successful Checkout call.
     ******************************************************************************************************************/
    @Override
    public void onSuccess(JSONObject json) {
        // Success depends only on the call. The body is never read.
        isSuccess = true;
    }

    /*******************************************************************************************************************
     * Handler for the merchant checkout failure.
     *
     * @param netResponse The service's network response.
     ******************************************************************************************************************/
    @Override
    public void onFailure(ServiceNetworkResponse netResponse) {
        // No error is recorded for the failure.
        isSuccess = false;
    }
}
