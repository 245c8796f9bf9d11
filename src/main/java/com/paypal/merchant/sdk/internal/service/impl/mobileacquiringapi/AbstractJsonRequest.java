package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.domain.credentials.Credentials;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.networking.ServiceRequest;
import com.paypal.networking.domain.AbstractRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * This class represents the AbstractJsonRequest to be sent to Mobile Acquiring API.
 */
public abstract class AbstractJsonRequest extends AbstractRequest {
    private Credentials mCredentials;

    public AbstractJsonRequest() {
        // The credentials are read once, when the request is built, and their token is sent in
        // every header map.
        this.mCredentials = SDKCore.getCredentials();
        this.mStartTime = new Date();
    }

    /**
     * This method returns a Map containing all the header name/values that needs to be sent with the PayPal server
     * call.
     */
    @Override
    public Map<String, String> getHeaderValues() {
        final Map<String, String> headerValues = new HashMap<String, String>();
        // The device auth token authenticates every Mobile Acquiring API call.
        headerValues.put("X-PAYPAL-DEVICE-AUTH-TOKEN", mCredentials.getToken());

        // JSON for both request and response.
        headerValues.put("X-PAYPAL-REQUEST-DATA-FORMAT", "JSON");
        headerValues.put("X-PAYPAL-RESPONSE-DATA-FORMAT", "JSON");
        headerValues.put("X-PAYPAL-APPLICATION-ID", SDKCore.getAppID());

        headerValues.put("X-PAYPAL-REQUEST-SOURCE", AllServers.getRequestSource());
        // A fixed loopback address is sent; the real device address is never reported.
        headerValues.put("X-PAYPAL-DEVICE-IPADDRESS", "127.0.0.1");

        headerValues.put("User-Agent", AllServers.getUserAgent());

        // CLIENT-AUTH is added only when not talking to the live server.
        if (!SDKCore.isLiveServer()) {
            headerValues.put("CLIENT-AUTH", "No Cert");
        }

        return headerValues;
    }

    /**
     * @return RequestMethod.POST requests are always POST for Mobile Acquiring API.
     */
    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return ServiceRequest.RequestMethod.POST;
    }

    /**
     * By default, we allow one retry.
     */
    @Override
    public int getMaxRetries() {
        // One retry, so at most two attempts in total.
        return 1;
    }

    @Override
    public Boolean loggingAllowed() {
        return true;
    }

    @Override
    public String getCustomLoggingPayload() {
        return null;
    }

    /**
     * For Mobile Acquiring API, the network timeout is set for 20 seconds.
     */
    @Override
    public int getMaxNetworkTimeout() {
        // 20 * 1000 ms gives 20 seconds.
        return 20 * 1000;
    }

    @Override
    public ServiceRequest.Priority getPriority() {
        return ServiceRequest.Priority.NORMAL;
    }
}
