/*
 * Builds a GET request for experiment treatments. The request URI is assembled from the treatment
 * name, payer ID and optional country given to the constructor, and the request sends no body.
 */
package com.paypal.here.communication.requests.pxp;

import com.paypal.android.base.util.StringUtils;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonRequest;
import com.paypal.networking.ServiceRequest;

public class PXPRequest extends AbstractJsonRequest {

    private String _treatmentName;
    private String _payerID;
    private String _country;

    public PXPRequest(String treatmentName, String payerID, String country) {
        _treatmentName = treatmentName;
        _payerID = payerID;
        _country = country;
    }

    @Override
    public String getURI() {
        final StringBuilder sb = new StringBuilder();
        // Live servers use HTTPS on the default port; every other environment goes to the chosen
        // server.
        if (SDKCore.isLiveServer()) {
            sb.append("https://experiments.example");
        } else {
            sb.append(AllServers.getHereAPIBaseURI());
        }

        // Both values are concatenated as they are, so treatment "A" and payer "P1" give the query
        // "pg=A&UID=P1" after the treatments path.
        sb.append("/v1/experimentation/treatments?pg=" + this._treatmentName + "&UID=" + this._payerID);

        // The country is appended only when it is non-empty, so "US" ends the query with
        // "&ctx.country=US", while null or "" ends it after UID.
        if (StringUtils.isNotEmpty(this._country)) {
            sb.append("&ctx.country=").append(this._country);

        }
        return sb.toString();
    }

    @Override
    public String getPayloadAsString() {
        // A GET carries no body, so there is no payload to serialize.
        return null;
    }

    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return ServiceRequest.RequestMethod.GET;
    }

}
