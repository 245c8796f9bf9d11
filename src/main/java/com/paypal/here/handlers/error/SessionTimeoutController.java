/*
 * Session-timeout navigation built on a ContextWrapper so it can start activities from the base
 * context; two-factor authentication opens the code screen with the token identifiers as a JSON
 * array string and the nonce as extras.
 */
package com.paypal.here.handlers.error;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.paypal.here.activities.login.twofa.phone.TwoFactorAuthenticationCodeController;
import com.paypal.here.services.newlogin.oauth.AuthenticationResponseDTO;

public class SessionTimeoutController extends ContextWrapper implements SessionTimeout.Controller{
	public SessionTimeoutController(Context base) {
		super(base);
	}

	@Override
	public void goToTwoFactorAuthentication(AuthenticationResponseDTO dto) {
		Intent intent = new Intent(this,TwoFactorAuthenticationCodeController.class);
		intent.putExtra("token_identifier_json_array", dto.getTwoFaTokenIdentifier().toString());
		intent.putExtra("nonce",dto.getNonce());
		startActivity(intent);
	}
}
