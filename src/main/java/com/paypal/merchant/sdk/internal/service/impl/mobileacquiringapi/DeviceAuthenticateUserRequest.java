/*
 * Builds the SOAP 1.1 XML body and headers for a DeviceAuthenticateUser call, using either email
 * or phone credentials depending on which constructor was used. getPayloadAsString first loads the
 * stored DRT and nonces, then runs checkPreconditions, which rejects a missing DRT and URL-encodes
 * the app id into _encodedAppID. Only after that does it write the envelope. The envelope carries
 * the credentials, fixed flags, the DRT, the nonces and auxiliary name/value pairs that include
 * the risk component's version and payload.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.android.lib.riskcomponent.RiskComponent;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.android.base.commons.exception.InvalidArgumentException;
import com.paypal.android.base.commons.exception.InvalidStateException;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * DeviceAuthenticateUserRequest
 * DeviceAuthenticateUser
 *
 */
public class DeviceAuthenticateUserRequest extends AbstractXmlRequest {

	private static final String LOG_TAG = DeviceAuthenticateUserRequest.class.getSimpleName();
	
    // Used by both login types.
    private String mPassword;
    
	private String m_email;    
    
    private String mPhoneNumber;
    private String mCountryCode;

	public String m_DRT;

	public String m_applicationNonce;

	public String m_deviceNonce;

	/**
	 * Set only by checkPreconditions, so it is null until getPayloadAsString has run that check.
	 */
	private String _encodedAppID;

	/**
	 * True only for the email/password constructor; it selects the Email or Phone branch of the
	 * payload.
	 */
	private boolean m_is_email_login;

    public DeviceAuthenticateUserRequest(String email, String password) {
        m_email = email;
        mPassword = password;
        this.m_is_email_login = true;
    }

	public DeviceAuthenticateUserRequest(String phoneNumber, String countryCode, String password) {
		mPhoneNumber = phoneNumber;
		mCountryCode = countryCode;
		mPassword = password;
        this.m_is_email_login = false;
	}

	@Override
	public String getURI() {
		return AllServers.getUrlForApi("DeviceAuthenticateUser");
	}

	@Override
	public String getLoggingName() {
		return LOG_TAG;
	}

	@Override
	public Boolean loggingAllowed() {
		return true;
	}

	@Override
	public String getCustomLoggingPayload() {
		return "DeviceAuthenticateUser Request";
	}

	@Override
	public Map<String, String> getHeaderValues() {
		// Declares SOAP 1.1 with XML in both directions. The device IP address header is fixed to
		// the loopback address rather than taken from the device.
		Map<String, String> headerValues = new HashMap<String, String>();
		headerValues.put("X-PAYPAL-MESSAGE-PROTOCOL", "SOAP11");
		headerValues.put("SOAPAction", "urn:DeviceAuthenticateUser");
		headerValues.put("X-PAYPAL-REQUEST-DATA-FORMAT", "XML");
		headerValues.put("X-PAYPAL-RESPONSE-DATA-FORMAT", "XML");
		headerValues.put("X-PAYPAL-APPLICATION-ID", SDKCore.getAppID());
		headerValues.put("X-PAYPAL-REQUEST-SOURCE", AllServers.getRequestSource());
		headerValues.put("X-PAYPAL-DEVICE-IPADDRESS", "127.0.0.1");
		headerValues.put("User-Agent", AllServers.getUserAgent());
		return headerValues; 
	}
	
	@Override
	public String getPayloadAsString() {
		// update DRT
		try {
			// These reads must come before checkPreconditions, which tests m_DRT. If a read throws
			// IOException, the fields after it keep their earlier values, often null.
			m_DRT = readDRT();
			m_deviceNonce = readDeviceNonce();
			m_applicationNonce = readApplicationNonce();
		} catch (IOException ioEx) {

            Logging.e(LOG_TAG, "Exception while getting the payload as string. Exception: ", ioEx);

		}

		// Throws InvalidStateException when no DRT was loaded, so no payload is returned. It must
		// also run before the paywalAppId tag below, because it fills _encodedAppID.
		checkPreconditions();

		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
        .append("<soap:Envelope ")
        .append("xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" ")
        .append("xmlns:pt=\"http://svcs.paypal.com/mobile/adapter/types/pt\"")
        .append(">")
        .append("<soap:Header/>")
        .append("<soap:Body>")
        .append("<pt:DeviceAuthenticateUserRequest>");
		
		tag(sb, "version", "2.0");
		tag(sb, "paypalAppId", _encodedAppID);
		tag(sb, "mplVersion", "4.0");

		if (m_is_email_login) {
			tag(sb, "authorizationType", "Email");
			tag(sb, "email", m_email);
			tag(sb, "password", mPassword);
		} else {
			tag(sb, "authorizationType", "Phone");
			// The phone branch nests countryCode and phoneNumber inside a phone element; the
			// password goes after it in both branches.
			sb.append("<phone>");
			tag(sb, "countryCode", mCountryCode);
			tag(sb, "phoneNumber", mPhoneNumber);
			sb.append("</phone>");
			tag(sb, "password", mPassword);
		}

		tag(sb, "bypassEncryption", "true");
		tag(sb, "authorizeDevice", "false");
		tag(sb, "deviceReferenceToken", m_DRT);
		
		sb.append("<securityDetails>");
        tag(sb, "applicationNonce", m_applicationNonce);
        tag(sb, "deviceNonce", m_deviceNonce);

        sb.append("<auxiliaryData>");

        sb.append("<nvPair>");
        tag(sb, "name", "app_guid");
        tag(sb, "value", SDKCore.getInstallationGUID());
        sb.append("</nvPair>");

        sb.append("<nvPair>");
        tag(sb, "name", "library_version");
        tag(sb, "value", RiskComponent.getInstance().getLibraryVersion());
        sb.append("</nvPair>");

        sb.append("<nvPair>");
        tag(sb, "name","additional_data");
        // The risk payload string is passed to tag wrapped in CDATA markers.
        tag(sb, "value","<![CDATA[" + RiskComponent.getInstance().getRiskPayload().toString() + "]]>");
        sb.append("</nvPair>");

        sb.append("</auxiliaryData>");
        sb.append("</securityDetails>");

		sb.append("</pt:DeviceAuthenticateUserRequest>");
		sb.append("</soap:Body>");
		sb.append("</soap:Envelope>");
		
		return sb.toString();
	}

	protected void checkPreconditions() throws InvalidStateException, InvalidArgumentException {
		// check the DRT file
		if (m_DRT == null || m_DRT.length() == 0) {
			throw new InvalidStateException("No DRT");
		} 

		// encode the app id
		try {
			// The app id is URL-encoded as UTF-8 for the paypalAppId element; the raw value is
			// still used in the application id header.
			_encodedAppID = URLEncoder.encode(SDKCore.getAppID(), "utf-8");
		} catch (UnsupportedEncodingException e) {

            Logging.e(LOG_TAG, "Exception while checking for preconditions. Exception: ", e);

			throw new InvalidArgumentException("Problem encoding app id", "UnsupportedEncodingException");
		} // end of try/catch
	} // end of checkPreconditions method
}
