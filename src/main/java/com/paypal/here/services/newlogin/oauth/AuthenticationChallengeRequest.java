/*
 * Builds the POST request that asks the server for a second-factor challenge before login
 * completes. The caller supplies a nonce and a token identifier, and getPayloadAsString turns them
 * into a form-encoded body. In that body, 2fa_token_identifiers is a one-element JSON array that
 * pairs the SMS token scheme with the identifier. getHeaderValues sends Basic authorization from a
 * client id chosen by whether the app targets the live server, plus the form content type and the
 * shared user agent. The endpoint URL comes from AllServers under the AuthenticationChallenge
 * name.
 */
package com.paypal.here.services.newlogin.oauth;

import android.net.Uri;
import android.util.Base64;

import com.paypal.android.base.Logging;
import com.paypal.here.MyApp;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.AbstractHereJsonRequest;
import com.paypal.networking.ServiceRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationChallengeRequest extends AbstractHereJsonRequest {

    private static final String AUTHENTICATION_CHALLENGE_API_NAME = "AuthenticationChallenge";
    private static final String AUTENTICATION_SCHEME = "security_key_sms_token";
    private static final String AUTENTICATION_SCHEMES = "2fa_pre_login";
    private String _nonce;
    private String _phoneNumber;
    private String _tokenIdentifier;

    public AuthenticationChallengeRequest(String _phoneNumber, String nonce, String tokenIdentifier) {
        this._phoneNumber = _phoneNumber;
        this._nonce = nonce;
        this._tokenIdentifier = tokenIdentifier;
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi(AUTHENTICATION_CHALLENGE_API_NAME);
    }

    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return ServiceRequest.RequestMethod.POST;
    }

    @Override
    public String getPayloadAsString() {
        return buildRequest();
    }

    @Override
    public Map<String, String> getHeaderValues() {
        final String clientId = getClientId();
        final HashMap<String, String> headers = new HashMap<String, String>();
        // The client id is Base64-encoded with NO_WRAP so the header value stays on one line;
        // getBytes uses the platform default charset.
        headers.put("Authorization", "Basic " + Base64.encodeToString(clientId.getBytes(), Base64.NO_WRAP ));
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("User-Agent", AllServers.getUserAgent());
        return headers;
    }

    /**
     * Uri.Builder serves only as a form encoder: getEncodedQuery yields key=value pairs joined by
     * & with each value percent-encoded, e.g.
     * authn_schemes=2fa_pre_login&nonce=...&2fa_token_identifiers=%5B%7B...%7D%5D.
     */
    private String buildRequest() {
        final JSONArray _twoFactorTokenIdentifiers = buildTwoFactorTokenIdentifiers();
        final Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("authn_schemes", AUTENTICATION_SCHEMES);
        builder.appendQueryParameter("nonce", _nonce);
        builder.appendQueryParameter("2fa_token_identifiers", _twoFactorTokenIdentifiers.toString());
        // The query is built a second time for the debug log; both builds come from the same
        // builder state, so the logged text matches the payload returned.
        Logging.d("Authentication Challenge Request", builder.build().getEncodedQuery());
        return builder.build().getEncodedQuery();
    }

    /**
     * On a JSONException the error is only logged and the array returned may be empty, so the
     * request is still sent rather than failing here.
     */
    private JSONArray buildTwoFactorTokenIdentifiers() {
        final JSONArray twoFactorTokenIdentifiers = new JSONArray();
        final JSONObject tokenIdentifier = new JSONObject();
        try {
            tokenIdentifier.put("authn_scheme", AUTENTICATION_SCHEME);
            tokenIdentifier.put("token_identifier", _tokenIdentifier);
            twoFactorTokenIdentifiers.put(tokenIdentifier);
        } catch (JSONException ex) {
            Logging.e(Logging.LOG_PREFIX, ex.getMessage());
        }
        return twoFactorTokenIdentifiers;
    }

    private String getClientId() {
        // Any server other than the live one gets the test client id.
        return MyApp.isLiveServer() ? "LIVE_CLIENT_ID_PLACEHOLDER:" : "TEST_CLIENT_ID_PLACEHOLDER";
    }
}
