/*
 * Normalizes visitor and visit IDs into the restricted character sets the request payload uses,
 * and builds the login event that FPTIImpl logs on login.
 */
package com.paypal.merchantcore.services.reporting.fpti.service;

import com.paypal.android.base.util.StringUtils;
import com.paypal.merchantcore.reporting.AbstractEvent;
import com.paypal.merchantcore.reporting.ReportingEvent;

import java.util.Map;

public class FPTIUtils {


	/**
	 * Null or empty input gives "". For example, "a-b_c" becomes "abc".
	 */
	public static String formatVisitIDForBackend(String visitID) {
		String formattedVisitID;

		if (StringUtils.isEmpty(visitID)) {
			formattedVisitID = "";
		} else { // Only letters and digits are kept
			formattedVisitID = visitID.replaceAll("[^A-Za-z0-9]", "");
			// Truncate to 80 chars
			if (formattedVisitID.length() > 80)
				formattedVisitID = formattedVisitID.substring(0, 80);
		}
		return formattedVisitID;

	}

	/**
	 * There is no null guard or length cap here, so a null visitorID throws. For example, "ab-c d
	 * e" first becomes "abc d  e" and then "abc+d+e".
	 */
	public static String formatVisitorIDForBackend(String visitorID) {
		// Keeps letters, digits and spaces; runs of whitespace become +
		return visitorID.replaceAll("[^\\dA-Za-z ]","").replaceAll("\\s+","+");
	}

	public static ReportingEvent getLoginEvent(boolean isEmailLogin, String accountID, String countryCode, String sessionID) {
		return new Login(isEmailLogin, accountID, countryCode, sessionID);
	}
	/**
	 * The event adds its keys on top of AbstractEvent's parameters. Exactly one of login_password
	 * and login_pin is "true", chosen by isEmailLogin.
	 */
	static class Login extends AbstractEvent {
		boolean _isEmail;
		String _accountID;
		String _countryCode;
		String _sessionID;

		public Login(boolean isEmailLogin, String accountID, String countryCode, String sessionID) {
			_isEmail = isEmailLogin;
			_accountID = accountID;
			_countryCode = countryCode;
			_sessionID = sessionID;
		}

		@Override
		public Map<String, String> getParameters() {
			// Keys put below overwrite any same-named keys from the base map.
			Map<String, String> parameters = super.getParameters();
			parameters.put("cnac", _countryCode);
			parameters.put("rvid", _sessionID);
			parameters.put("login_password", String.valueOf(_isEmail));
			parameters.put("login_pin", String.valueOf(!_isEmail));
			parameters.put("e", "im");
			return parameters;
		}

	}



}
