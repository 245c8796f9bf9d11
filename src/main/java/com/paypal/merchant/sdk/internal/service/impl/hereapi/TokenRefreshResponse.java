/*
 * Turns a token-refresh reply into a Token: onSuccess reads access_token, token_type and
 * expires_in from the result object into a new Token and sets isSuccess, and getToken hands that
 * Token to callers.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.domain.Token;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRefreshResponse extends AbstractHereJsonResponse {
    private static final String LOG_TAG = TokenRefreshResponse.class.getSimpleName();

    private Token mToken = null;

    public TokenRefreshResponse() {
        super();
    }

    @Override
    public void onSuccess(final JSONObject resultObject) {

        // The Token is created before parsing, so after a parse failure getToken still returns a
        // partly filled Token; e.g. a missing token_type leaves only the access token set.
        mToken = new Token();

        try {
            mToken.setAccessToken(resultObject.getString("access_token"));
            mToken.setTokenType(resultObject.getString("token_type"));
            mToken.setExpiresIn(resultObject.getInt("expires_in"));
            isSuccess = true;
        } catch (JSONException e) {
            isSuccess = false;
            Logging.e(LOG_TAG, "Exception while parsing response. Exception: ", e);
        }
    }

    @Override
    public void onFailure(final ServiceNetworkResponse networkResponse) {

        // In case of a failure, fields will be null.
        isSuccess = false;
    }

    /**
     * Returns null until onSuccess has run, because onFailure leaves mToken untouched.
     */
    public Token getToken() {
        return mToken;
    }
}
