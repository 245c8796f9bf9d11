/*
 * Builds a body-less GET request for the feature-map script, with no extra headers. The URL is
 * picked in the constructor: off the live server it comes from the configured server's API path.
 * On the live server a debug build uses the internal debug address and any other build uses the
 * live static address.
 */
package com.paypal.here.communication.requests.featuremap;

import com.paypal.here.MyApp;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonRequest;
import com.paypal.networking.ServiceRequest;

import java.util.HashMap;
import java.util.Map;

public class GetRemoteInstructions extends AbstractJsonRequest {

    private String _url;

    public static final String DEBUG_REMOTE_INSTRUCTION_FILE_URL = "http" +
            "://mobileapps.internal.example/featuremap.js";

    public static final String LIVE_REMOTE_INSTRUCTION_FILE_URL = "https://static" +
            ".example/webstatic/mobile/android/js/featuremap.js";

    /**
     * _url is assigned only here, so getURI keeps returning the address chosen when this object
     * was built.
     */
    public GetRemoteInstructions() {
        if (!AllServers.isLive()) {
            // Off the live server the feature map comes from the chosen server.
            _url = AllServers.getUrlForApi("featuremap.js");
        } else if (MyApp.isDebug()) {
            _url = DEBUG_REMOTE_INSTRUCTION_FILE_URL;
        } else {
            _url = LIVE_REMOTE_INSTRUCTION_FILE_URL;
        }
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
        return _url;
    }

    /**
     * A GET carries no body, so the payload is empty.
     */
    @Override
    public String getPayloadAsString() {
        return "";
    }
}
