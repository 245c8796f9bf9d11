/*
 * Turns an authorization-code token reply into a Token carrying access token, refresh token, type
 * and lifetime; onSuccess fills it and sets isSuccess, and getToken exposes it.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.domain.Token;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenResponse extends AbstractHereJsonResponse {
    private static final String LOG_TAG = TokenResponse.class.getSimpleName();

    private Token mToken = null;

    public TokenResponse() {
        super();
    }

    @Override
    public void onSuccess(final JSONObject resultObject) {

        this.mToken = new Token();
        try {
            this.mToken.setAccessToken(resultObject.getString("access_token"));
            // Unlike the refresh reply, refresh_token is required here; if it is absent getString
            // throws, isSuccess becomes false and only the access token is kept in the Token.
            this.mToken.setRefreshToken(resultObject.getString("refresh_token"));
            this.mToken.setTokenType(resultObject.getString("token_type"));
            this.mToken.setExpiresIn(resultObject.getInt("expires_in"));

            this.isSuccess = true;
        } catch (JSONException e) {
            this.isSuccess = false;
            Logging.e(LOG_TAG, "JSONException in onSuccess of TokenResponse.", e);
        }
    }

    @Override
    public void onFailure(final ServiceNetworkResponse networkResponse) {

        // In case of a failure, fields will be null.
        this.isSuccess = false;
    }

    /**
     * Returns null if onSuccess never ran, since onFailure does not touch mToken.
     */
    public Token getToken() {
        return this.mToken;
    }
}
