package com.paypal.here.communication.debug;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonRequest;
import com.paypal.networking.ServiceRequest;

import java.util.HashMap;
import java.util.Map;

/**
 *  request object which queries the account picker service for account data
 */
public class GetAccountRequest extends AbstractJsonRequest
{
    private String _stageName;

    private String _country;

    private String _deviceID;

    public GetAccountRequest(String stageName, String country, String deviceID)
    {
        _stageName = stageName;
        _country = country;
        _deviceID = deviceID;
    }


    @Override
    public String getURI()
    {
        // Segments are country, then stage, then device ID, joined exactly as given.
        String url = "http://accounts.example/getAccount/" + _country + "/" + _stageName + "/" + _deviceID;
        // Off the live server the account picker is asked on the chosen server, on the same path.
        return AllServers.isLive() ? url : url.replaceFirst("^https?://[^/]+", AllServers.getHereAPIBaseURI());
    }


    @Override
    public String getPayloadAsString()
    {
        // A GET request, so there is no body.
        return null;
    }


    @Override
    public Map<String, String> getHeaderValues()
    {
        Map<String, String> headers = new HashMap<String, String>();
        // A new map on every call, holding only the User-Agent header.
        headers.put("User-Agent", AllServers.getUserAgent());


        return headers;
    }


    @Override
    public ServiceRequest.RequestMethod getRequestMethod()
    {
        return ServiceRequest.RequestMethod.GET;
    }
}
