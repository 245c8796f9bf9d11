/*
 * Builds a GET to the app alerts API with no extra headers, an empty body and the language as the
 * lang query parameter.
 */
package com.paypal.here.communication.requests.appalert;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonRequest;
import com.paypal.networking.ServiceRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the app alert messages, a JSON object of alert id to message, in one language.
 */
public class AppAlertRequest extends AbstractJsonRequest {

    private final String _lang;

    public AppAlertRequest(String lang) {
        _lang = lang;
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
        // The language is appended exactly as given, with no escaping. Codes such as en_US hold
        // only letters and an underscore, so they need none.
        return AllServers.getUrlForApi("app_alerts") + "?lang=" + _lang;
    }

    @Override
    public String getPayloadAsString() {
        return "";
    }
}
