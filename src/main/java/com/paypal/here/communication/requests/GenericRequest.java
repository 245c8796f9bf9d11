/*
 * Wraps a caller-chosen HTTP method, URL and JSON payload in an AbstractJsonRequest, so a one-off
 * call can be sent without a dedicated class. Each getter returns its constructor value unchanged,
 * including null.
 */
package com.paypal.here.communication.requests;

import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonRequest;
import com.paypal.networking.ServiceRequest;

import java.util.Collections;
import java.util.Map;

/**
 * A generic request that can be built and used in this project
 *
 * Specify the json payload via the constructor
 */
public class GenericRequest extends AbstractJsonRequest {

    private final String _url;
    private final String _payload;
    private final ServiceRequest.RequestMethod _requestMethod;

    public GenericRequest(final ServiceRequest.RequestMethod requestMethod, final String url, final String payload) {
        _requestMethod = requestMethod;
        _url = url;
        _payload = payload;
    }

    @Override
    public String getURI() {
        return _url;
    }

    @Override
    public Map<String, String> getHeaderValues() {
        // Sends no extra headers; the map from Collections.emptyMap is immutable, so callers
        // cannot add to it and must override this method to send headers.
        return Collections.emptyMap();
    }

    @Override
    public String getPayloadAsString() {
        return _payload;
    }

    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return _requestMethod;
    }
}
