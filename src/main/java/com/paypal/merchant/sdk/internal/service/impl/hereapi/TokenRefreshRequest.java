package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import android.net.Uri;
import android.util.Base64;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.networking.ServiceRequest;
import com.paypal.networking.domain.AbstractRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents the TokenRefreshRequest to be sent to HereAPI API.
 */
public class TokenRefreshRequest extends AbstractRequest {
    private static final String LOG_TAG = TokenRefreshRequest.class.getSimpleName();

    private String mClientId = "";
    private String mClientSecret = "";
    private String mRefreshToken = "";

    private byte[] mEncodedAuth;

    /**
     *
     * @param clientId
     *            ClientId provided by PayPal during on-boarding
     * @param clientSecret
     *            ClientSecret provided by PayPal during on-boarding
     * @param refreshToken
     *            refresh token used to refresh access token.
     */
    public TokenRefreshRequest(String clientId, String clientSecret, String refreshToken) {
        // A null clientId or clientSecret is kept as given and turns into the text "null" in the
        // credentials below.
        mClientId = clientId;
        mClientSecret = clientSecret;
        mRefreshToken = refreshToken;

        // HTTP Basic credentials are clientId and clientSecret joined by a colon, then Base64
        // encoded. NO_WRAP keeps the result on one line for the Authorization header. Example:
        // "id:secret" becomes "aWQ6c2VjcmV0".
        String unEncodedAuth = new String(mClientId + ":" + mClientSecret);
        mEncodedAuth = Base64.encode(unEncodedAuth.getBytes(), Base64.NO_WRAP);
    }

    @Override
    public String getURI() {
        return AllServers.getHereAPIBaseURI() + "/webapps/auth/protocol/openidconnect/v1/tokenservice";
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return ServiceRequest.RequestMethod.POST;
    }

    @Override
    public Map<String, String> getHeaderValues() {
        final Map<String, String> headerValues = new HashMap<String, String>();

        headerValues.put("Authorization", "Basic " + new String(mEncodedAuth));
        headerValues.put("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        headerValues.put("User-Agent", AllServers.getUserAgent());

        return headerValues;
    }

    @Override
    public String getPayloadAsString() {

        // This form body matches the form-urlencoded Content-type set in getHeaderValues. The
        // refresh token is percent-encoded before it is inserted.
        String payload = String.format("grant_type=refresh_token&refresh_token=%s", Uri.encode(mRefreshToken));
        return payload;
    }

    @Override
    public int getMaxRetries() {
        // A refresh is sent once only and is not repeated on failure.
        return 0;
    }

    @Override
    public int getMaxNetworkTimeout() {
        // In milliseconds, so 10 seconds.
        return 10000;
    }

    @Override
    public ServiceRequest.Priority getPriority() {
        return ServiceRequest.Priority.NORMAL;
    }
}
