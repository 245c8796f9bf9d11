/*
 * GET request, with no body, for all check-in locations of the current merchant, using a fixed
 * path under the Here API base URI.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.networking.ServiceRequest;

public class CheckedInMerchantLocationsRequest extends AbstractHereJsonRequest {
	private static final String LOG_TAG = CheckedInMerchantLocationsRequest.class.getSimpleName();

	public CheckedInMerchantLocationsRequest() {
		super();
	}

	@Override
	public String getURI() {
		return AllServers.getHereAPIBaseURI() + "/webapps/hereapi/merchant/v1/locations";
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
