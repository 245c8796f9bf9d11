/*
 * Holds the transaction id for a refund of a captured payment and describes the call as a GET with
 * request-source and user-agent headers and no JSON body.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.networking.ServiceRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The NVPCapturedRefund Request.
 */

public class NVPCapturedRefundRequest extends AbstractJsonRequest {
	private static final String LOG_TAG = NVPCapturedRefundRequest.class
			.getSimpleName();

	/**
	 * Request data.
	 */
	private String mTransactionId;

	/**
	 * Constructor.
	 * 
	 * @param transactionId
	 */
	public NVPCapturedRefundRequest(String transactionId) {
		mTransactionId = transactionId;
	}

	@Override
	public Map<String, String> getHeaderValues() {
		// Same headers as NVPCaptureRequest: the request-source value and the user agent, both
		// from AllServers.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-PAYPAL-REQUEST-SOURCE", AllServers.getRequestSource());
		headers.put("User-Agent", AllServers.getUserAgent());
		return headers;
	}

	@Override
	public String getURI() {
		return null;
	}

	@Override
	public String getLoggingName() {
		return LOG_TAG;
	}
	
	@Override
	public ServiceRequest.RequestMethod getRequestMethod() {
		return ServiceRequest.RequestMethod.GET;
	}

	@Override
	public String getPayloadAsString() {
		return null;
	}

}
