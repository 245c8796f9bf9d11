package com.paypal.networking.domain;

import com.android.volley.NetworkResponse;

import java.util.Map;

/**
 * The raw reply of a service call: HTTP status, body bytes, headers and the not-modified flag,
 * as the clients hand it to ServiceResponse.parseResponse.
 */
public class ServiceNetworkResponse extends NetworkResponse {

    public ServiceNetworkResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified) {
        super(statusCode, data, headers, notModified);
    }
}
