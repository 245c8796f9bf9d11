/*
 * Builds a GET to the product search API that looks up one barcode, with no extra headers and an
 * empty body.
 */
package com.paypal.here.communication.requests.barcode;

import android.net.Uri;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonRequest;
import com.paypal.networking.ServiceRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks a barcode up in the product search; the reply is a "products" list of name and image.
 */
public class MiloRequest extends AbstractJsonRequest {

    private final String _barcode;

    public MiloRequest(String barcode) {
        _barcode = barcode;
    }

    @Override
    public Map<String, String> getHeaderValues() {
        return new HashMap<>();
    }

    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return ServiceRequest.RequestMethod.GET;
    }

    @Override
    public String getURI() {
        // Uri.encode percent-escapes the barcode, so spaces or & cannot break the query. For
        // example, "12 34" is sent as q=12%2034.
        return AllServers.getUrlForApi("MiloProductSearch") + "?q=" + Uri.encode(_barcode);
    }

    @Override
    public String getPayloadAsString() {
        return "";
    }
}
