/*
 * Turns the pre-authentication HTTP reply into either an access token or service errors.
 * parseResponse stores the reply, sends status 200 bodies to onSuccess and sends every other
 * status to onFailure. onFailure can pass an error-free body back to onSuccess. Callers read the
 * result through getPreAuthenticationResponseDTO, which stays null unless a non-empty access_token
 * was found, together with the inherited isSuccess flag and error list.
 */
package com.paypal.here.services.newlogin.oauth;

import com.paypal.android.base.util.StringUtils;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonResponse;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class PreAuthenticationResponse extends AbstractJsonResponse {

	private static final String LOG_TAG = PreAuthenticationResponse.class.getName();
	private PreAuthenticationResponseDTO _preAuthenticationResponseDTO;
	
	/* (non-Javadoc)
	 * @see com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonResponse#onSuccess(org.json.JSONObject)
	 */
	public void onSuccess(JSONObject jsonRes){
		// The flag is set before the token check, so a body without access_token still reads as
		// successful and reports the gap only through error 01047.
		isSuccess = true;
		String accessToken = jsonRes.optString("access_token");
		// optString returns an empty string for a missing key, so an absent token and an empty
		// token are handled the same way.
		if (StringUtils.isNotEmpty(accessToken)){
			_preAuthenticationResponseDTO = new PreAuthenticationResponseDTO();
			_preAuthenticationResponseDTO.setPreAuthenticationAccessToken(accessToken);
		}
		else
			addError(new ServiceError("01047", "", "", "Missing Access Token"));
	}
	
	/* (non-Javadoc)
	 * @see com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonResponse#onFailure(com.paypal.networking.domain.ServiceNetworkResponse)
	 */
	public void onFailure(ServiceNetworkResponse networkResponse){

		isSuccess = false;

		try {
			// The bytes are decoded with the platform default charset.
			String str = new String(networkResponse.data);
			JSONObject jsonRes = new JSONObject(str);
			// The null fallback makes a missing errorCode detectable, and the length check treats
			// an empty code the same way.
			String errorCode = jsonRes.optString("errorCode", null);

			if (errorCode != null && errorCode.length() > 0) {

				// errorType and correlationId are read with getString, so if either is absent the
				// call throws and the reply ends as parse error 01034 instead of a service error.
				String errorType = jsonRes.getString("errorType");
				String msg = jsonRes.optString("message");
				String debugMsg = jsonRes.optString("developerMessage");
				String corrId = jsonRes.getString("correlationId");

				setCorrelationId(corrId);

				// Any message containing Invalid Token is reported under the fixed code 520003
				// instead of the server's own code.
				if (msg != null && msg.indexOf("Invalid Token") >= 0) {
					addError(new ServiceError(
							"520003", errorType,
							msg, debugMsg));
				} else {
					addError(new ServiceError(networkResponse, errorCode,
							errorType, msg, debugMsg, null));
				}

			} else {
				// A non-200 body without an errorCode is parsed as a success; for example, a 201
				// carrying {"access_token":"abc"} yields a DTO holding abc with isSuccess true.
				onSuccess(jsonRes);
			}

		} catch (JSONException e) {

			addError(new ServiceError("01034",
					"Error parsing JSON.", null));
			Logging.e(LOG_TAG,
					"Error parsing JSON response string.", e);
		}

	}
	
	/* (non-Javadoc)
	 * @see com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonResponse#parseResponse(com.paypal.networking.domain.ServiceNetworkResponse)
	 */
	public void parseResponse(ServiceNetworkResponse networkResponse) {
		this.networkResponse = networkResponse;

		if (networkResponse.statusCode == 200) {
			try {
				JSONObject jsonResponse = new JSONObject(new String(
						networkResponse.data));
				onSuccess(jsonResponse);

			} catch (JSONException e) {
				Logging.e(LOG_TAG, "JSONException in parseResponse: ",
						e);
				// For a malformed 200 body, the raw text becomes the error message whenever data
				// is present.
				if ((networkResponse != null) && (networkResponse.data != null)) {
					addError(new ServiceError(
							"01034", new String(
									networkResponse.data), null));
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
	
	public PreAuthenticationResponseDTO getPreAuthenticationResponseDTO(){
		return _preAuthenticationResponseDTO;
	}
	
}
