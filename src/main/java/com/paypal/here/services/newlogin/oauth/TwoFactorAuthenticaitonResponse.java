/*
 * Maps the two-factor login HTTP reply onto a TwoFactorAuthenticationResponseDTO and service
 * errors. parseResponse must run first, because it stores the reply in the networkResponse field,
 * which onFailure reads instead of its own argument. It then routes status 200 to onSuccess and
 * any other status to onFailure. Each of those two methods creates a new DTO, but only onSuccess
 * fills it. A 200 body that fails to parse creates no DTO, so the getter returns null in that
 * case.
 */
package com.paypal.here.services.newlogin.oauth;

import com.paypal.here.services.newlogin.proxy.AuthenticationService;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonResponse;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class TwoFactorAuthenticaitonResponse extends AbstractJsonResponse {
	
	private TwoFactorAuthenticationResponseDTO _twoFactorAuthenticationResponseDTO;

	public TwoFactorAuthenticationResponseDTO getTwoFactorAuthenticationResponseDTO() {
		return _twoFactorAuthenticationResponseDTO;
	}

	public void parseResponse(ServiceNetworkResponse networkResponse) {
		this.networkResponse = networkResponse;

		if (networkResponse.statusCode == 200) {
			try {
				JSONObject jsonResponse = new JSONObject(new String(
						networkResponse.data));
				onSuccess(jsonResponse);
			} catch (JSONException e) {
				final String LOG_TAG = "";
				Logging.e(LOG_TAG, "JSONException in parseResponse: ",
						e);
				// A malformed 200 body adds error 01034, using the raw text when present, and
				// leaves no DTO behind.
				if ((networkResponse != null) && (networkResponse.data != null)) {
					addError(new ServiceError(
							"01034", new String(networkResponse.data), null));
				} else {
					addError(new ServiceError(
							"01034",
							"Error parsing JSON response!", null));
				}
			}
		} else {
			onFailure(networkResponse);
		}
	}

	@Override
	public void onSuccess(JSONObject jsonObject) {

		isSuccess = true;

		// Every field is read with optString, so a missing key becomes an empty string; expires_in
		// stays text, so 3600 is stored as the string "3600".
		_twoFactorAuthenticationResponseDTO = new TwoFactorAuthenticationResponseDTO();

		_twoFactorAuthenticationResponseDTO.setVisitorId(jsonObject
				.optString("visitor_id"));
		_twoFactorAuthenticationResponseDTO.setScope(jsonObject
				.optString("scope"));
		_twoFactorAuthenticationResponseDTO.setNonce(jsonObject
				.optString("nonce"));
		_twoFactorAuthenticationResponseDTO.setExpiresIn(jsonObject
				.optString("expires_in"));
		_twoFactorAuthenticationResponseDTO.setAppId(jsonObject
				.optString("app_id"));
		_twoFactorAuthenticationResponseDTO.setTokenType(jsonObject
				.optString("token_type"));
		_twoFactorAuthenticationResponseDTO.setAccessToken(jsonObject
				.optString("access_token"));
		_twoFactorAuthenticationResponseDTO.setSessionToken(jsonObject
				.optString("session_token"));

	}

	@Override
	public void onFailure(ServiceNetworkResponse response) {

		final String LOG_TAG = "";
		// This reads the networkResponse field set in parseResponse, not the response argument, so
		// parseResponse must have run before this method.
		Logging.d(LOG_TAG,
				"2fa login request unsuccessful. Network response status code: "
						+ this.networkResponse.statusCode);

		isSuccess = false;

		// A new empty DTO replaces any earlier one, so after a failure the getter returns an
		// object whose fields are unset.
		_twoFactorAuthenticationResponseDTO = new TwoFactorAuthenticationResponseDTO();

		try {
			// 404 responses are ignored
			if (networkResponse.statusCode != 404) {
				String errorBody = new String(networkResponse.data);
				JSONObject jsonVerificationRes = new JSONObject(errorBody);
				// optString gives an empty string, never null, for a missing error key, so in
				// practice only the length check below decides the branch.
				String errorCode = jsonVerificationRes.optString("error");
				String errorDetail = jsonVerificationRes.optString("error_description");

				if (networkResponse.statusCode == 401) {

					Logging.d(LOG_TAG,
							"2fa login request returned 401.");

					if (errorCode != null && errorCode.length() > 0) {
						// A code matching the LockedAccount description is recorded with that
						// description as its error code; any other 401 code, including an empty
						// one, becomes 520003.
						if (errorCode
								.equals(AuthenticationService.AuthenticationErrors.LockedAccount
										.getErrorDescription())) {
							addError(new ServiceError(
									AuthenticationService.AuthenticationErrors.LockedAccount
											.getErrorDescription(), errorCode,
									errorDetail));
						} else {
							addError(new ServiceError(
									"520003",
									errorCode, errorDetail, ""));
						}
					} else {
						addError(new ServiceError(
								"520003",
								errorCode, errorDetail, ""));
					}
				} else {
					/* non interested non 401 cases */
					Logging.d(LOG_TAG,
							"2fa login request returned a non 401 or non 404 error. ErrorCode: "
									+ errorCode
									+ " ErrorDetail: "
									+ errorDetail);
				}
			}
		} catch (JSONException e) {
			// A body that is not JSON, on any status except 404, ends here with error 01034.
			Logging.e(LOG_TAG, "JSONException in onFailure: ",
					e);
			if ((networkResponse != null) && (networkResponse.data != null)) {
				addError(new ServiceError(
						"01034", new String(networkResponse.data), null));
			} else {
				addError(new ServiceError(
						"01034",
						"Error parsing JSON response!", null));
			}
		}
	}
}
