/*
 * Records only whether the call succeeded, by setting isSuccess in the two callbacks, and reads
 * nothing from the response body.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONObject;

/**
 * CashOrCheckPaymentResponse
 *
 */
public class CashOrCheckPaymentResponse extends AbstractJsonResponse {

	public CashOrCheckPaymentResponse() {
	}

	@Override
	public void onSuccess(JSONObject data) {
		
		isSuccess = true;
	}

	@Override
	public void onFailure(ServiceNetworkResponse response) {
		
		isSuccess = false;
	}
}
