/*
 * Records the outcome of a tracking request for the networking layer. A parsed response is stored
 * and marked successful, an HTTP failure is turned into a ServiceError carrying the status code
 * and body, and the success and failure callbacks set isSuccess.
 */
package com.paypal.merchantcore.services.reporting.fpti.networking;

import com.paypal.networking.ServiceResponse;
import com.paypal.networking.domain.AbstractResponse;
import com.paypal.networking.domain.ServiceError;
import com.paypal.networking.domain.ServiceNetworkResponse;

public class FPTIResponse extends AbstractResponse implements ServiceResponse<Boolean,ServiceNetworkResponse> {

	private ServiceNetworkResponse _networkingResponse;

	@Override
	public void parseResponse(ServiceNetworkResponse networkResponse) {
		_networkingResponse = networkResponse;
		isSuccess = true;
	}

	@Override
	public void basicHttpFailureResponse(ServiceNetworkResponse networkResponse) {
		// The status code becomes the error code string, and the body bytes are decoded with the
		// platform default charset.
		ServiceError e = new ServiceError(networkResponse, String.valueOf(networkResponse.statusCode), "", new String(networkResponse.data), "");
		addError(e);
	}
	
	@Override
	public void onSuccess(Boolean result) {
		isSuccess = true;
	}

	@Override
	public void onFailure(ServiceNetworkResponse failure) {
		isSuccess = false;
	}

	@Override
	public ServiceNetworkResponse getNetworkResponse() { return _networkingResponse; }

	@Override
	public boolean canHandleEmptyResponse() {
		return true;
	}

}
