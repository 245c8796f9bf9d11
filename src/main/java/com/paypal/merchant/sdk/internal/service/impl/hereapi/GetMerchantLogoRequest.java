/*
 * GET request for the logo of one merchant location; only the method differs from the delete
 * request for the same path.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.networking.ServiceRequest;

public class GetMerchantLogoRequest extends AbstractHereJsonRequest {
	private static final String LOG_TAG = GetMerchantLogoRequest.class.getSimpleName();
	private String mLocationId;

	public GetMerchantLogoRequest(String locationId) {
		super();
		this.mLocationId = locationId;
	}

	@Override
	public String getURI() {
		return String.format(AllServers.getHereAPIBaseURI() + "/webapps/hereapi/merchant/v1/locations/%s/logo", this.mLocationId);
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
