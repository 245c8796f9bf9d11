/*
 * Response type for a captured-refund call: neither callback reads the reply or changes isSuccess,
 * and getId returns the mId field.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.impl.AbstractNVPResponse;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONObject;

/**
 * The NVPCapturedRefund Response.
 */
public class NVPCapturedRefundResponse extends AbstractNVPResponse {
	private String mId;

	@Override
	public void onSuccess(JSONObject data) {
	}

	@Override
	public void onFailure(ServiceNetworkResponse networkResponse) {

	}

	public String getId() {
		return mId;
	}

}
