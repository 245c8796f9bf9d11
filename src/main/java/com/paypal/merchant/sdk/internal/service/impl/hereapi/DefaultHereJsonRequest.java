/*
 * GET request to any full URL the caller gives, sent with the base class's Bearer headers and no
 * body.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.networking.ServiceRequest;

public class DefaultHereJsonRequest extends AbstractHereJsonRequest {
	private static final String LOG_TAG = DefaultHereJsonRequest.class.getSimpleName();
	private String mUrl;

	public DefaultHereJsonRequest(String urlArg) {
		super();
		this.mUrl = urlArg;
	}

	@Override
	public String getURI() {
		return this.mUrl;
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
