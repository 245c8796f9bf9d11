/*
 * Holds the access token from a successful pre-authentication reply, which
 * PreAuthenticationResponse stores only when the token is non-empty.
 */
package com.paypal.here.services.newlogin.oauth;

public class PreAuthenticationResponseDTO {

	private String _preAuthenticationAccessToken;
	
	public String getPreAuthenticationAccessToken() {
		return _preAuthenticationAccessToken;
	}
	
	public void setPreAuthenticationAccessToken(String accessToken) {
		_preAuthenticationAccessToken = accessToken;
	}
	
}
