/*
 * Parses the server's reply to the second-factor challenge request. parseResponse records the raw
 * response, then sends a 200 to onSuccess and any other status to onFailure. onSuccess sets
 * isSuccess and keeps the returned nonce in a DTO. onFailure clears isSuccess and maps the JSON
 * error body to ServiceError entries by status: 401 gives code 520003, a 400 whose
 * error_description matches the MaxSMSLimit text uses that text as the code, and 404 or any other
 * status adds nothing. A body that is not JSON yields error 01034, and the DTO stays null on every
 * failure path.
 */
package com.paypal.here.services.newlogin.oauth;

import com.paypal.here.services.newlogin.proxy.AuthenticationService;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonResponse;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationChallengeResponse extends AbstractJsonResponse {

    private AuthenticationChallengeResponseDTO _authenticationChallengeResponseDTO;

    @Override
    public void parseResponse(ServiceNetworkResponse networkResponse) {
        // Must be stored before onFailure runs, since onFailure reads status and body from this
        // field rather than from its parameter.
        this.networkResponse = networkResponse;
        if (networkResponse.statusCode != 200) {
            onFailure(networkResponse);
        } else {
            try {
                // Bytes are decoded with the platform default charset; an empty or non-JSON body
                // throws and lands in the catch.
                JSONObject jsonResponse = new JSONObject(new String(networkResponse.data));
                onSuccess(jsonResponse);
            } catch (JSONException je) {
                Logging.e("", "JSONException in parseResponse: ", je);
                // The raw body becomes the error message when there is one, so callers can show or
                // log what the server actually sent.
                if (networkResponse != null && networkResponse.data != null) {
                    this.addError(new ServiceError("01034", new String(networkResponse.data), null));
                } else {
                    this.addError(new ServiceError("01034", "Error parsing JSON response!", null));
                }
            }
        }
    }

    @Override
    public void onSuccess(JSONObject jsonResponse) {
        this.isSuccess = true;
        _authenticationChallengeResponseDTO = new AuthenticationChallengeResponseDTO();
        // optString returns an empty string when nonce is absent, so the DTO holds an empty string
        // rather than null.
        _authenticationChallengeResponseDTO.setNonce(jsonResponse.optString("nonce"));
    }

    @Override
    public void onFailure(ServiceNetworkResponse response) {
        Logging.d("", "2fa login challenge request unsuccessful. Network response status code: " + this.networkResponse.statusCode);
        this.isSuccess = false;
        try {
            JSONObject jsonResponse = new JSONObject(new String(networkResponse.data));
            // A null fallback lets the 401 branch tell a missing error key from an empty one;
            // error_description falls back to an empty string instead.
            String errorCode = jsonResponse.optString("error", null);
            String errorDetail = jsonResponse.optString("error_description");

            if (networkResponse.statusCode == 404) {
                // 404 adds no error
            } else if (networkResponse.statusCode == 401) {
                Logging.d("", "2fa login challenge request returned 401.");
                // Both branches use code 520003; when the error key is missing or empty, the
                // four-argument ServiceError form is used with an empty last value.
                if (errorCode != null && errorCode.length() > 0) {
                    this.addError(new ServiceError("520003", errorCode, errorDetail));
                } else {
                    this.addError(new ServiceError("520003", errorCode, errorDetail, ""));
                }
            } else if ((networkResponse.statusCode == 400) &&
                    (AuthenticationService.AuthenticationErrors.MaxSMSLimit.getErrorDescription().equals(jsonResponse.opt("error_description")))) {
                // Matches only a 400 whose error_description equals the MaxSMSLimit text exactly,
                // and that text then doubles as the error code so callers can test for it; any
                // other 400 falls through to the logging branch.
                this.addError(new ServiceError(AuthenticationService.AuthenticationErrors.MaxSMSLimit.getErrorDescription(), errorCode, errorDetail));
            } else {
                // Statuses other than 401, 404 and the SMS-limit 400 only log here and add no
                // error, leaving isSuccess false.
                Logging.d("","2fa login challenge request returned a non 401 or non 404 error." +
                        " ErrorCode: " + errorCode +
                        " ErrorDetail: " + errorDetail);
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
     * Null unless the last parse took the 200 path.
     */
    public AuthenticationChallengeResponseDTO getAuthenticationChallengeResponseDTO() {
        return _authenticationChallengeResponseDTO;
    }
}
