package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import android.net.Uri;
import android.util.Base64;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.networking.ServiceRequest;
import com.paypal.networking.domain.AbstractRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents the TokenRequest to be sent to HereAPI API.
 */
public class TokenRequest extends AbstractRequest {
    private static final String LOG_TAG = TokenRequest.class.getSimpleName();

    private String mClientId = "";
    private String mClientSecret = "";
    private String mTemporaryAccessCode = "";

    private byte[] mEncodedAuth;

    /**
     *
     * @param clientId
     *            ClientId provided by PayPal during on-boarding
     * @param clientSecret
     *            ClientSecret provided by PayPal during on-boarding
     * @param temporaryAccessCode
     *            Token returned by PayPal App Connect
     */
    public TokenRequest(String clientId, String clientSecret, String temporaryAccessCode) {
        // A null clientId or clientSecret is kept as given and turns into the text "null" in the
        // credentials below.
        mClientId = clientId;
        mClientSecret = clientSecret;
        mTemporaryAccessCode = temporaryAccessCode;

        // HTTP Basic credentials are clientId and clientSecret joined by a colon, then Base64
        // encoded. NO_WRAP keeps the result on one line for the header. Example: "id:secret"
        // becomes "aWQ6c2VjcmV0".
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

        // Authorization-code grant that exchanges the temporary access code for tokens. The body
        // matches the form-urlencoded Content-type, and the code is percent-encoded before insertion.
        String payload = String.format("grant_type=authorization_code&code=%s", Uri.encode(mTemporaryAccessCode));
        return payload;
    }

    @Override
    public int getMaxRetries() {
        // The code exchange is sent once only and is not repeated on failure.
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
