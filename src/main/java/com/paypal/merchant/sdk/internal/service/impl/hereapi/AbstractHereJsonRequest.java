/*
 * Base for requests to the Here API: each request records its creation time and sends an OAuth
 * Bearer token plus a request-source header. It allows one retry at normal priority with logging
 * on, and subclasses add the URI, method and payload. Credentials are read from the SDK each time
 * headers are requested, so the token used is whichever one is current at that moment.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.domain.credentials.Credentials;
import com.paypal.merchant.sdk.domain.credentials.HybridCredentials;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.networking.ServiceRequest;
import com.paypal.networking.domain.AbstractRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractHereJsonRequest extends AbstractRequest {
	private static final String LOG_TAG = AbstractHereJsonRequest.class
			.getSimpleName();
	private Date mStartTime = null;

	public AbstractHereJsonRequest() {
		this.mStartTime = new Date();
	}

	@Override
	public Map<String, String> getHeaderValues() {
		Credentials credentials = SDKCore.getCredentials();

		// Allow hybrid credentials through with OAuth
		if (credentials instanceof HybridCredentials) {
			credentials = ((HybridCredentials) credentials)
					.getOAuthCredentials();
		}

		if (credentials != null) {
			Map<String, String> headers = new HashMap<String, String>();
			String headerParam = "Bearer " + credentials.getToken();

			headers.put("Authorization", headerParam);
			headers.put("X-PAYPAL-REQUEST-SOURCE",
					AllServers.getRequestSource());

			return headers;
		}

		// Without credentials the call cannot be made, so fail now.
		throw new NullPointerException(
				"No current SDK credentials are available for API calls.");
	}

	@Override
	public int getMaxRetries() {
		return 1;
	}

	@Override
	public Boolean loggingAllowed() {
		return true;
	}

	@Override
	public String getCustomLoggingPayload() {
		return null;
	}

	@Override
	public int getMaxNetworkTimeout() {
		return 20000;
	}

	@Override
	public ServiceRequest.Priority getPriority() {
		return ServiceRequest.Priority.NORMAL;
	}

	@Override
	public Date getStartTime() {
		return this.mStartTime;
	}

	@Override
	public long getTimeSinceRequestBegan() {
		return (new Date().getTime()) - this.getStartTime().getTime();
	}

}
