/*
 * GET request to a refresh URL supplied by the caller, sent with no headers and no retries.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.networking.ServiceRequest;

import java.util.Map;

public class AccessTokenRefreshRequest extends AbstractHereJsonRequest {
	private static final String LOG_TAG = AccessTokenRefreshRequest.class
			.getSimpleName();

	private String mRefreshUrl;

	public AccessTokenRefreshRequest(String refreshUrl) {
		super();
		mRefreshUrl = refreshUrl;
	}

	@Override
	public String getURI() {
		return this.mRefreshUrl;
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

	/**
	 * Overriding the parent keeps this request from reading SDK credentials, which would throw
	 * when none are set.
	 */
	@Override
	public Map<String, String> getHeaderValues() {
		// The refresh request is sent without a Bearer token header.
		return null;
	}

	/**
	 * Zero retries, compared with the single retry the other Here requests allow.
	 */
	@Override
	public int getMaxRetries() {
		return 0;
	}

}
