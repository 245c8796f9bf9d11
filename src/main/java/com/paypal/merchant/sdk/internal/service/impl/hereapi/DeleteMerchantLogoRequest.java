/*
 * DELETE request that removes the logo of one merchant location, identified by the location id
 * placed in the path.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.networking.ServiceRequest;

public class DeleteMerchantLogoRequest extends AbstractHereJsonRequest {
	private static final String LOG_TAG = DeleteMerchantLogoRequest.class.getSimpleName();
	private String mLocationId;

	public DeleteMerchantLogoRequest(String locationId) {
		super();
		this.mLocationId = locationId;
	}

	@Override
	public String getURI() {
		// Example: id "L1" yields the base URI followed by
		// /webapps/hereapi/merchant/v1/locations/L1/logo, the same path the logo GET request uses.
		return String.format(AllServers.getHereAPIBaseURI() + "/webapps/hereapi/merchant/v1/locations/%s/logo", this.mLocationId);
	}

	@Override
	public String getLoggingName() {
		return LOG_TAG;
	}

	@Override
	public ServiceRequest.RequestMethod getRequestMethod() {
		return ServiceRequest.RequestMethod.DELETE;
	}

	@Override
	public String getPayloadAsString() {
		return null;
	}

}
