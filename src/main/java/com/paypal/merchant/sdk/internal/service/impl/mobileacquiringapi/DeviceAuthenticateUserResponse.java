/*
 * Overrides the base XML parsing for the DeviceAuthenticateUser reply. It first rejects a body
 * that contains "Internal server error" or is empty, then parses the rest into a DOM document. It
 * walks the children of each ns2:DeviceAuthenticateUserResponse element, storing the DRT and
 * nonces through the inherited parsers, handing the session token to SessionTokenManager, and
 * keeping the last error id and message. An error id clears the session tokens and calls
 * onFailure. Otherwise the nonces are written to storage and then onSuccess runs.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.service.SessionTokenManager;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.domain.ServiceNetworkResponse;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class DeviceAuthenticateUserResponse extends AbstractXmlResponse {

	private static final String LOG_TAG = DeviceAuthenticateUserResponse.class.getSimpleName();

	@Override
	public void parseResponse(ServiceNetworkResponse networkResponse) {
		try {
			String theCompleteMessage = new String(networkResponse.data);

			if (theCompleteMessage.contains("Internal server error")) {
				ServiceError error = new ServiceError(
						"01013",
						"Server Error", theCompleteMessage);
				addError(error);

			} else if (theCompleteMessage.length() == 0) {
				ServiceError error = new ServiceError(
						"01013",
						"No response to parse", theCompleteMessage);
				addError(error);

			} else {
				DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				// Every external entity or DTD reference resolves to an empty input, so parsing
				// reads nothing outside the body.
				docBuilder.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				Document doc;
				try {
					doc = docBuilder.parse(new ByteArrayInputStream(theCompleteMessage.getBytes("UTF-8")));
					NodeList eStuff = null;

					String errorID = "";
					String message = "";

					// The default factory is not namespace-aware, so this matches the literal
					// prefixed name; if no element matches, errorID stays empty and the success
					// path runs.
					eStuff = doc.getElementsByTagName("ns2:DeviceAuthenticateUserResponse");
					for (int nZ = 0; nZ < eStuff.getLength(); nZ++) {
						Node nLoop = eStuff.item(nZ);
						NodeList elementsChildren = nLoop.getChildNodes();
						for (int nZ1 = 0; nZ1 < elementsChildren.getLength(); nZ1++) {
							Node nInfo = elementsChildren.item(nZ1);
							String temp = nInfo.getNodeName();
							if (temp.equals("deviceReferenceToken")) {
								parseDRT(nInfo, temp);
							} else if (temp.equals("securityDetails")) {
								parseSecurityDetails(nInfo);
							} else if (temp.equals("sessionToken")) {
								setSessionToken(nInfo.getChildNodes().item(0)
										.getNodeValue());
							} else if (temp.equals("error")) {

								NodeList elementsChildren1 = nInfo.getChildNodes();
								// When several error elements appear, the last errorId and message
								// seen win; for example, errorId 1234 with message "Denied" yields
								// ServiceError("1234", "Login Failed", "Denied").
								for (int nZ2 = 0; nZ2 < elementsChildren1.getLength(); nZ2++) {
									Node nInfo1 = elementsChildren1.item(nZ2);
									String temp1 = nInfo1.getNodeName();
									String temp2;
									if (nInfo1.getChildNodes().getLength() > 0) {
										temp2 = nInfo1.getChildNodes().item(0).getNodeValue();
										if (temp1.equals("errorId")) {
											errorID = temp2;
										}
										if (temp1.equals("message")) {
											message = temp2;
										}
									}
								} // end of for loop
							} // end of if-else block
						} // end of for loop
					} // end of for loop

					if (!errorID.equals("")) {
						// Clears any stored session token, including one set earlier in this same
						// loop.
						SessionTokenManager.clear();
						ServiceError error = new ServiceError(errorID,
								"Login Failed", message);
						addError(error);
						onFailure(networkResponse);
					} else {
						// no errors - good to go! Save the nonces:
						writeDeviceNonce(m_deviceNonce);
						writeApplicationNonce(m_applicationNonce);

						onSuccess(doc);
					}
				} // end of parsing try/catch block
				catch (Exception ex) {
                    Logging.e(LOG_TAG, "Exception while parsing the response. Exception: ", ex);
					String mess = "parseAuthenticationRequest caught exception "
							+ ex.getMessage();

					ServiceError error = new ServiceError(
							"1000",
							"Exception", mess);
					addError(error);
				}
			} // end of if-then-else block
		} catch (ParserConfigurationException e) {
            Logging.e(LOG_TAG, "Exception while parsing the response. Exception: ", e);
		}
	}

	@Override
	public void onSuccess(Document result) {
		
		isSuccess = true;
	}

	@Override
	public void onFailure(ServiceNetworkResponse response) {
	
		isSuccess = false;
	}
	
	public boolean canHandleEmptyResponse() {
		return false;
	}


	public void setSessionToken(String token) {
		SessionTokenManager.setSessionToken(token);
	}
}
