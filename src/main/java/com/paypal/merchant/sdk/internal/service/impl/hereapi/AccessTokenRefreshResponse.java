/*
 * Reads a token-refresh reply: onSuccess keeps the new access token, refresh URL and expiry text
 * for the caller, and a failure only clears the success flag.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenRefreshResponse extends AbstractHereJsonResponse {
	private static final String LOG_TAG = AccessTokenRefreshResponse.class
			.getSimpleName();
	private String mNewAccessToken;
	private String mNewExpirationTime;
	private String mNewRefreshUrl;

	@Override
	public void onSuccess(JSONObject jsonObject) {
		try {
			// access_token is required, and without it nothing is stored and isSuccess is false.
			// refresh_url and expires_in are optional and become empty strings when absent.
			this.mNewAccessToken = jsonObject.getString("access_token");
			this.mNewRefreshUrl = jsonObject.optString("refresh_url");
			// expires_in is kept as text and is not converted to a number.
			this.mNewExpirationTime = jsonObject.optString("expires_in");

			this.isSuccess = true;
		} catch (JSONException e) {
			Logging.e(LOG_TAG,
					"Exception while parsing the json response. Exception: ",
					e);

			this.isSuccess = false;
		}

	}

	@Override
	public void onFailure(ServiceNetworkResponse networkResponse) {
		this.isSuccess = false;
	}

	public String getNewAccessToken() {
		return this.mNewAccessToken;
	}

	public String getRefreshUrl() {
		return this.mNewRefreshUrl;
	}

	public String getNewExpirationTime() {
		return this.mNewExpirationTime;
	}

}
