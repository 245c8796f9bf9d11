/*
 * Parses the server's reply to the login request. parseResponse stores the raw response and sends
 * a 200 to onSuccess, which fills a DTO with visitor id, scope, nonce, expiry, app id, access
 * token and session token; any other status goes to onFailure. onFailure creates an empty DTO,
 * then for 401 maps the JSON error body to a ServiceError. A 2fa_enabled flag of true yields code
 * 520003 and copies the second-factor nonce, visitor id and token identifiers into the DTO for the
 * challenge step. Locked-account and too-many-attempts errors use their own descriptions as codes,
 * and a 404 skips reading the body and adds nothing.
 */
package com.paypal.here.services.newlogin.oauth;

import com.paypal.android.base.util.StringUtils;
import com.paypal.here.services.newlogin.proxy.AuthenticationService;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonResponse;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationResponse extends AbstractJsonResponse
{
    private static final String LOG_TAG = AuthenticationResponse.class.getName();

    private AuthenticationResponseDTO _authenticationResponseDTO;

    public AuthenticationResponseDTO getAuthenticationResponseDTO()
    {
        return _authenticationResponseDTO;
    }

    @Override
    public void parseResponse(ServiceNetworkResponse networkResponse)
    {
        // Stored first because onFailure reads status and body from this field rather than from
        // its parameter.
        this.networkResponse = networkResponse;
        if (networkResponse.statusCode != 200)
        {
            onFailure(networkResponse);
        }
        else
        {
            try
            {
                // A body that is not a JSON object lands in the catch and becomes error 01034.
                JSONObject jsonResponse = new JSONObject(new String(networkResponse.data));
                onSuccess(jsonResponse);
            }
            catch (JSONException je)
            {
                Logging.e("", "JSONException in parseResponse: ", je);
                if (networkResponse != null && networkResponse.data != null)
                {
                    this.addError(new ServiceError("01034", new String(networkResponse.data), null));
                }
                else
                {
                    this.addError(new ServiceError("01034", "Error parsing JSON response!", null));
                }
            }
        }
    }

    @Override
    public void onSuccess(JSONObject jsonResponse)
    {
        this.isSuccess = true;
        _authenticationResponseDTO = new AuthenticationResponseDTO();
        // optString yields an empty string for a missing key, so absent fields become empty
        // strings, not nulls; expires_in is kept as text even when the server sends a number.
        _authenticationResponseDTO.setVisitorId(jsonResponse.optString("visitor_id"));
        _authenticationResponseDTO.setScope(jsonResponse.optString("scope"));
        _authenticationResponseDTO.setNonce(jsonResponse.optString("nonce"));
        _authenticationResponseDTO.setExpiresIn(jsonResponse.optString("expires_in"));
        _authenticationResponseDTO.setAppId(jsonResponse.optString("app_id"));
        _authenticationResponseDTO.setAccessToken(jsonResponse.optString("access_token"));
        _authenticationResponseDTO.setSessionToken(jsonResponse.optString("session_token"));

    }

    @Override
    public void onFailure(ServiceNetworkResponse response)
    {
        Logging.d("", "Login request unsuccessful. Network response status code: " + this.networkResponse.statusCode);
        this.isSuccess = false;
        // Created before any parsing, so callers get a non-null DTO on every failure path,
        // including 404 and parse errors.
        _authenticationResponseDTO= new AuthenticationResponseDTO();
        try {
            // A 404 counts as failure without its body being read; statuses other than 401 and 404
            // still parse the body, which adds error 01034 only when the body is not JSON.
            if(networkResponse.statusCode != 404) {
                JSONObject jsonResponse = new JSONObject(new String(networkResponse.data));
                if (networkResponse.statusCode == 401) {
                    Logging.d("", "Login request returned 401.");
                    // A null fallback lets the check below treat a missing error key the same as
                    // an empty one; the other two keys fall back to empty strings.
                    String errorCodeKey =  jsonResponse.optString("error", null);
                    String errorDetailKey = jsonResponse.optString("error_description");
                    String paypalErrorNameDataKey = jsonResponse.optString("error_code");
                    if (errorCodeKey != null && errorCodeKey.length() > 0) {
                        // 2fa_enabled is checked first, so a second-factor reply is reported as
                        // 520003 even if its error key matches the locked or attempts text; the
                        // comparison ignores case, e.g. TRUE qualifies but yes does not.
                        if(StringUtils.isNotEmpty(jsonResponse.optString("2fa_enabled")) && jsonResponse.optString("2fa_enabled").equalsIgnoreCase("true")){
                            this.addError(new ServiceError("520003", errorCodeKey, errorDetailKey, paypalErrorNameDataKey));
                            String _twoFaEnabled = jsonResponse.optString("2fa_enabled");
                            String visitorId = jsonResponse.optString("visitor_id");
                            String twoFaNonce = jsonResponse.optString("nonce");
                            // optJSONArray returns null when the key is absent or is not an array,
                            // so the DTO may hold a null token list.
                            JSONArray _twoFaTokenIdentifiers = jsonResponse.optJSONArray("2fa_token_identifier");
                            _authenticationResponseDTO.setTwoFaTokenIdentifier(_twoFaTokenIdentifiers);
                            _authenticationResponseDTO.setTwoFaEnabled(_twoFaEnabled);
                            _authenticationResponseDTO.setVisitorId(visitorId);
                            _authenticationResponseDTO.setNonce(twoFaNonce);
                        } else if(errorCodeKey.equals(AuthenticationService.AuthenticationErrors.LockedAccount.getErrorDescription())) {
                            this.addError(new ServiceError(AuthenticationService.AuthenticationErrors.LockedAccount.getErrorDescription(), errorCodeKey, errorDetailKey, paypalErrorNameDataKey));
                        } else if(errorCodeKey.equals(AuthenticationService.AuthenticationErrors.MaxIncorrectLoginAttempts.getErrorDescription())) {
                            this.addError(new ServiceError(AuthenticationService.AuthenticationErrors.MaxIncorrectLoginAttempts.getErrorDescription(), errorCodeKey, errorDetailKey, paypalErrorNameDataKey));
                        } else {
                            // Any other non-empty error key gets the generic 520003 code.
                            this.addError(new ServiceError("520003", errorCodeKey, errorDetailKey, paypalErrorNameDataKey));
                        }
                    } else {

                        // A 401 without an error key only logs and adds no error, leaving
                        // isSuccess false and the DTO empty.
                        StringBuilder builder = buildLogString(errorCodeKey, errorDetailKey, paypalErrorNameDataKey);
                        Logging.d(LOG_TAG, builder.toString());
                    }
                }
            }
        } catch (JSONException je) {
            Logging.e("", "JSONException in onFailure: ", je);
            if (networkResponse != null && networkResponse.data != null) {
                this.addError(new ServiceError("01034", new String(networkResponse.data), null));
            } else {
                this.addError(new ServiceError("01034", "Error parsing JSON response!", null));
            }
        }
    }

    /**
     * Called only for a 401 with no error key; the ErrorCode label shows the error_code value and
     * the Error label shows the error value.
     */
    private StringBuilder buildLogString(String errorCodeKey, String errorDetailKey, String paypalErrorNameDataKey) {
        StringBuilder builder = new StringBuilder();
        builder.append("Login request returned a non 401 or non 404 error. ");
        builder.append("ErrorCode: ").append(paypalErrorNameDataKey);
        builder.append(" ErrorDetail: ").append(errorDetailKey);
        builder.append(" Error: ").append(errorCodeKey);
        return builder;
    }
}
