/*
 * GET request listing the open tabs for one merchant location.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.networking.ServiceRequest;

public class CheckedInClientsRequest extends AbstractHereJsonRequest {
	private static final String LOG_TAG = CheckedInClientsRequest.class.getSimpleName();
	private String mLocationId;

	public CheckedInClientsRequest(String locationId) {
		super();
		this.mLocationId = locationId;
	}

	@Override
	public String getURI() {
		// The location id fills the %s in the path; for example, id "L1" gives the base URI
		// followed by /webapps/hereapi/merchant/v1/locations/L1/tabs.
		return String.format(AllServers.getHereAPIBaseURI() + "/webapps/hereapi/merchant/v1/locations/%s/tabs",
				this.mLocationId);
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
