/*
 * Encodes a one-time-password token exchange as a form body for the authentication service. The
 * constructor stores the OTP value, its identifier, a visitor ID and a nonce. getPayloadAsString
 * wraps the value and identifier in a one-element JSON array and sends it, along with the other
 * fields, as percent-encoded query parameters. getHeaderValues sends Basic credentials chosen for
 * the live or sandbox server, with a form content type that matches that body.
 */
package com.paypal.here.services.newlogin.oauth;

import android.net.Uri;
import android.util.Base64;

import com.paypal.android.base.Logging;
import com.paypal.here.MyApp;
import com.paypal.merchant.sdk.internal.service.AllServers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the two-factor (OTP) token request sent to the authentication
 * service.
 */
public class TwoFactorAuthenticationRequest extends AuthenticationRequest {

	private static final String GRANT_TYPE = "urn:paypal:params:oauth2:grant_type:otp";
	private String _tokenValue;
	private String _tokenIdentifier;
	private String _visitiorId;
	private String _nonce;

	public TwoFactorAuthenticationRequest(String tokenValue,
			String tokenIdentifier, String visitorId,
			String nonce) {
		_tokenValue = tokenValue;
		_tokenIdentifier = tokenIdentifier;
		_visitiorId = visitorId;
		_nonce = nonce;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.paypal.merchant.sdk.internal.service.impl.hereapi.
	 * AbstractHereJsonRequest#getPayloadAsString()
	 */
	public String getPayloadAsString() {
		return buildRequest();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.paypal.merchant.sdk.internal.service.impl.hereapi.
	 * AbstractHereJsonRequest#getHeaderValues()
	 */
	public Map<String, String> getHeaderValues() {

		String creds = getClientId();
		Map<String, String> headerValues = new HashMap<String, String>();
		// NO_WRAP keeps the Base64 output on one line, so the header value contains no line break.
		headerValues.put("Authorization",
				"Basic " + Base64.encodeToString(creds.getBytes(),Base64.NO_WRAP));
		headerValues.put("Content-Type", "application/x-www-form-urlencoded");
		headerValues.put("User-Agent", AllServers.getUserAgent());
		return headerValues;
	}

	private String buildRequest() {

		// Identifier sms and value 123456, for example, give
		// [{"token_identifier":"sms","token_value":"123456"}], which is sent percent-encoded as
		// 2fa_token_claims.
		JSONArray _tokenClaims = new JSONArray();
		JSONObject claim = new JSONObject();

		try {
			claim.put("token_identifier", _tokenIdentifier);
			claim.put("token_value", _tokenValue);
			_tokenClaims.put(claim);

		} catch (JSONException je) {
			// After a JSON error the array may be empty, and the request is still built and
			// returned.
			Logging.e(Logging.LOG_PREFIX, je.getMessage());
		}

		Uri.Builder builder = new Uri.Builder();
		builder.appendQueryParameter("grant_type", GRANT_TYPE);
		builder.appendQueryParameter("2fa_token_claims",
				_tokenClaims.toString());
		builder.appendQueryParameter("visitor_id", _visitiorId);
		builder.appendQueryParameter("nonce", _nonce);
		builder.appendQueryParameter("redirect_uri", "urn:ietf:wg:oauth:2.0:oob");
		// getEncodedQuery returns only the name=value&name=value body, with no scheme or path.
		return builder.build().getEncodedQuery();
	}

	private String getClientId() {

		return MyApp.isLiveServer() ? "YOUR_LIVE_CLIENT_ID:" : "YOUR_SANDBOX_CLIENT_ID";
	}

}
