/*
 * Builds an authenticated GET request for the wallet balances endpoint. The URI is the environment
 * host followed by a fixed path, and the headers carry the bearer token and ask for JSON. Retry
 * count, timeout and priority are fixed values. NetworkEnvironment decides both the host and
 * whether an extra client-auth header is sent.
 */
package com.paypal.merchantcore.services.wallet;

import com.paypal.networking.NetworkEnvironment;
import com.paypal.networking.domain.AbstractRequest;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class WalletRequest extends AbstractRequest {

    private String _accessToken;
    private final NetworkEnvironment _networkEnvironment;

    public WalletRequest(String accessToken, NetworkEnvironment networkEnvironment) {
        this._accessToken = accessToken;
        this._networkEnvironment = networkEnvironment;
    }

    @Override
    public Map<String, String> getHeaderValues() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + _accessToken);
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");

        // Only non-live environments get the CLIENT-AUTH header, so the map holds four entries
        // when isLive is false and three otherwise.
        if (!_networkEnvironment.isLive()) {
            headers.put("CLIENT-AUTH", "No Cert");
        }

        return headers;
    }

    @Override
    public String getURI() {
        URI environment = _networkEnvironment.getEnvironmentHost();
        return environment + "/v1/wallet/@me/financial-instruments/balances/@self";
    }

    @Override
    public String getPayloadAsString() {
        // A GET carries no body, so the payload is an empty string.
        return "";
    }

    @Override
    public RequestMethod getRequestMethod() {
        return RequestMethod.GET;
    }

    @Override
    public int getMaxRetries() {
        return 3;
    }

    @Override
    public int getMaxNetworkTimeout() {
        return 30;
    }

    @Override
    public Priority getPriority() {
        return Priority.IMMEDIATE;
    }
}
