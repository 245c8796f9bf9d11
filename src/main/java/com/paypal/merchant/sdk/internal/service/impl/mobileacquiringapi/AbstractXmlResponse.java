/*
 * Turns an XML reply body into a DOM document, decides from its Ack element whether the call
 * succeeded, and otherwise turns the reply's error elements into ServiceError entries before
 * calling onFailure or onSuccess. parseResponse is the entry point: it parses the body, passes it
 * to replyHasErrors, and replyHasErrors hands each error element to getError or getErrorDetail.
 * Subclasses call parseDRT and parseSecurityDetails to fill the shared m_DRT and nonce fields.
 * They call the write methods to store those values as files in a private app directory. A
 * correlation id is held for callers alongside the parsed state.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import android.content.Context;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.ServiceResponse;
import com.paypal.networking.domain.AbstractResponse;
import com.paypal.networking.domain.ServiceNetworkResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractXmlResponse extends AbstractResponse implements
				ServiceResponse<Document, ServiceNetworkResponse> {

	private static final String LOG_TAG = AbstractXmlResponse.class.getSimpleName();
	/**
	 * Set by parseResponse, so getNetworkResponse returns null until a response has been parsed.
	 */
	public ServiceNetworkResponse networkResponse;

	/**
	 * Filled by parseDRT from the first child node of the element it is given.
	 */
	public String m_DRT;

	/**
	 * Filled by parseSecurityDetails from an applicationNonce child element; it is left unchanged
	 * when that element is absent or empty.
	 */
	public String m_applicationNonce;

	public String m_deviceNonce;

	@Override
	public ServiceNetworkResponse getNetworkResponse() {
		return networkResponse;
	}

	/**
	 * Parses the response body as XML, collects any errors it reports and
	 * then calls onSuccess or onFailure.
	 */
	public void parseResponse(ServiceNetworkResponse networkResponse) {
		// Stored before parsing so that getNetworkResponse works even when parsing fails.
		this.networkResponse = networkResponse;
		Document root = null;

		try {
			// The raw bytes go straight to the parser, so it picks the encoding from the XML
			// declaration, not from the platform default.
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(networkResponse.data));
			// The return value is not used here; the failure decision below relies on the errors
			// that replyHasErrors adds through addError.
			replyHasErrors(root, new String(networkResponse.data));
		} catch (ParserConfigurationException e) {
		    Logging.e(LOG_TAG, "Exception while parsing response Exception: ", e);
			ServiceError error = new ServiceError(
					"01034",
					"Error response was unparsable", e.getMessage());
			addError(error);
		} // end of try/catch block [err handling]
		catch (Exception e) {
		    Logging.e(LOG_TAG, "Exception while parsing response Exception: ", e);
			ServiceError error = new ServiceError(
					"01034",
					"Error response was unparsable", e.getMessage());
			addError(error);
		} // end of try/catch block [err handling]

		// root is still null when parsing threw, so onSuccess receives only a document that
		// parsed.
		if (hasErrors() || root == null)
			onFailure(networkResponse);
		else
			onSuccess(root);

	}

	/**
	 * Records an HTTP-level failure without calling either callback; for example, status 503
	 * becomes code "503", an empty short message and the body text as the long message.
	 */
	public void basicHttpFailureResponse(ServiceNetworkResponse response) {
		ServiceError error = new ServiceError(String.valueOf(response.statusCode),
				"", new String(response.data));
		addError(error);
	}

	/**
	 * Parses an error
	 * 
	 * 
	 * @param responseText
	 *            - Body of the response
	 * @return true if errors - false if no errors
	 */
	protected boolean replyHasErrors(String responseText) {
		Document doc = null;
		boolean hasErrors = true;

		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			// Encodes the text as UTF-8 before parsing; if parsing throws, the method only logs
			// and reports errors, adding no ServiceError of its own.
			doc = builder.parse(new ByteArrayInputStream(responseText.getBytes("UTF-8")));
			hasErrors = replyHasErrors(doc, responseText);

		} catch (Exception e) {
		    Logging.e(LOG_TAG, "Exception while parsing errors in response Exception: ", e);
			hasErrors = true;
		}

		return hasErrors;
	}
	
	public boolean replyHasErrors(Document _doc, String responseText) {
		boolean hasErrors = true;

		// Is this an ACK type response?
		NodeList nodes = _doc.getElementsByTagName("Ack");
		// if not, check ack in lower case;
		if (null == nodes || 0 == nodes.getLength()) {
			nodes = _doc.getElementsByTagName("ack");
		}

		// Success needs the first Ack (or ack) element's first child text to equal "Success"
		// exactly, case-sensitively. "SuccessWithWarning" or "Failure" both count as errors.
		hasErrors = !(null != nodes && 0 != nodes.getLength() && nodes.item(0)
				.getChildNodes().item(0).getNodeValue().equals("Success"));

		// is this an ERROR type response?
		if (hasErrors) {
			hasErrors = true;
			// Errors elements take precedence: when at least one exists, lowercase error elements
			// are never read.
			NodeList errorNodes = _doc.getElementsByTagName("Errors");
			if (errorNodes.getLength() > 0) {
				for (int nZ = 0; nZ < errorNodes.getLength(); nZ++) {
					Node nError = errorNodes.item(nZ);
					// Each Errors element adds one ServiceError; for example, ErrorCode 1234 with
					// ShortMessage "Bad" gives ServiceError("1234", "Bad", "").
					getError(nError.getChildNodes());
				}
			} else {
				errorNodes = _doc.getElementsByTagName("error");
				if (errorNodes.getLength() > 0) {
					for (int nZ = 0; nZ < errorNodes.getLength(); nZ++) {
						Node nError = errorNodes.item(nZ);
						getErrorDetail(nError.getChildNodes());
					}
				} else {
					// Unknown response
					ServiceError error = new ServiceError(
							"01034",
							"Error response was unparsable", responseText);
					this.addError(error);
				}
			}
		}

		// True for any reply whose ack is not Success, and every such path adds at least one
		// ServiceError.
		return hasErrors;
	}

	private void getError(NodeList eStuff) {
		String temp = "", code = "", longMsg = "", shortMsg = "";
		for (int nZ1 = 0; nZ1 < eStuff.getLength(); nZ1++) {
			Node nInfo = eStuff.item(nZ1);
			NodeList subNodes = nInfo.getChildNodes();
			if (subNodes.getLength() > 0) {
				// Only the first child's value is used, so an element holding mixed content yields
				// just its leading text node.
				temp = subNodes.item(0).getNodeValue();
				if (nInfo.getNodeName().equals("ErrorCode"))
					code = temp;
				else if (nInfo.getNodeName().equals("ShortMessage"))
					shortMsg = temp;
				else if (nInfo.getNodeName().equals("LongMessage"))
					longMsg = temp;
			}
		}
		ServiceError err = new ServiceError(code, shortMsg, longMsg);
		addError(err);
	}
	
	private void getErrorDetail(NodeList eStuff) {
		int nZ1;
		String errorId = "", message = "", severity = "", parameter = "", summary = "", temp;
		Node nInfo;
		// Children with no child nodes are skipped, and later elements with the same name
		// overwrite earlier values.
		for (nZ1 = 0; nZ1 < eStuff.getLength(); nZ1++) {
			nInfo = eStuff.item(nZ1);
			NodeList subNodes = nInfo.getChildNodes();
			if (subNodes.getLength() == 0)
				continue;
			temp = subNodes.item(0).getNodeValue();
			if (nInfo.getNodeName().equals("errorId"))
				errorId = temp;
			else if (nInfo.getNodeName().equals("severity"))
				severity = temp;
			else if (nInfo.getNodeName().equals("message"))
				message = temp;
			else if (nInfo.getNodeName().equals("parameter"))
				parameter = temp;
			// stays empty when there are no child nodes
			summary = severity + ": " + message;
		}
		ServiceError err = new ServiceError(errorId, summary,
				parameter);
		addError(err);
	}

	protected void parseDRT(Node eStuff, String tagName) {
		Node eNode;
		eNode = eStuff.getChildNodes().item(0);
		m_DRT = eNode.getNodeValue();
	}

	protected void parseSecurityDetails(Node eStuff) {
		NodeList theList = eStuff.getChildNodes();
		int nZ;
		for (nZ = 0; nZ < theList.getLength(); nZ++) {
			Node nInfo = theList.item(nZ);
			String element = nInfo.getNodeName();
			if (nInfo.getChildNodes().getLength() > 0) {
				String value = nInfo.getChildNodes().item(0).getNodeValue();
				// Matching is by exact node name; other children are ignored.
				if (element.compareTo("applicationNonce") == 0) {
					m_applicationNonce = value;
				} // end of if
				if (element.compareTo("deviceNonce") == 0) {
					m_deviceNonce = value;
				} // end of if
			} // end of if
		} // end of for loop
	} // end of parseSecurityDetails

	public void writeDRT(String drt) throws IOException {
		writeString("DeviceReferenceToken", drt);
	}

	public void writeDeviceNonce(String deviceNonce) throws IOException {
		writeString("DeviceNonce", deviceNonce);
	}

	public void writeApplicationNonce(String appNonce) throws IOException {
		writeString("AppNonce", appNonce);
	}

	protected void writeString(String drtFile, String data) throws IOException {
		File directory = SDKCore.getContext().getDir(
				SDKCore.getLibraryDir(), Context.MODE_PRIVATE);
		// The file sits under the directory named by SDKCore.getLibraryDir() in app-private
		// storage, so each key name maps to one file.
		File file = new File(directory, drtFile);

		if (!file.exists())
			file.createNewFile();
		// Opening without append truncates the file, so each write replaces the previous value.
		FileOutputStream oStream = new FileOutputStream(file);

		// getBytes() uses the platform default charset.
		oStream.write(data.getBytes());
		oStream.flush();
		oStream.close();
	}

	public String getCorrelationId() {
		return mCorrelationId;
	}

	private String mCorrelationId;

	public void setCorrelationId(String correlationId) {
		mCorrelationId = correlationId;
	}
}
