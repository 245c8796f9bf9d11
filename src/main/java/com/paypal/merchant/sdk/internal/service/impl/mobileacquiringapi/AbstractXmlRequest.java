/*
 * Base for Mobile Acquiring API requests sent as SOAP 1.1 XML: it supplies the headers, POST, no
 * retries and a 10-second timeout, plus helpers that subclasses use to build XML elements and to
 * read device and nonce values stored as files. Credentials come from SDKCore once, in the
 * constructor, and their token is read each time headers are built.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import android.content.Context;

import com.paypal.merchant.sdk.domain.credentials.Credentials;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.networking.ServiceRequest;
import com.paypal.networking.domain.AbstractRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class represents the AbstractXmlRequest to be sent to Mobile Acquiring API.
 */
public abstract class AbstractXmlRequest extends AbstractRequest {

    /**
     * Holds the object SDKCore returned when this request was built, so a request keeps those
     * credentials even if SDKCore is given new ones later.
     */
    private Credentials mCredentials;

    public AbstractXmlRequest() {
        this.mCredentials = SDKCore.getCredentials();
    }

    /**
     * This method returns a Map containing all the header name/values that needs to be sent with the PayPal server
     * call.
     */
    @Override
    public Map<String, String> getHeaderValues() {
        Map<String, String> headerValues = new HashMap<String, String>();

        headerValues.put("X-PAYPAL-DEVICE-AUTH-TOKEN", this.mCredentials.getToken());
        headerValues.put("X-PAYPAL-MESSAGE-PROTOCOL", "SOAP11");
        // The SOAPAction value is the same for every subclass.
        headerValues.put("SOAPAction", "urn:DeviceAuthenticateUser");
        headerValues.put("X-PAYPAL-REQUEST-DATA-FORMAT", "XML");
        headerValues.put("X-PAYPAL-RESPONSE-DATA-FORMAT", "XML");
        headerValues.put("X-PAYPAL-APPLICATION-ID", SDKCore.getAppID());
        headerValues.put("X-PAYPAL-REQUEST-SOURCE", AllServers.getRequestSource());
        headerValues.put("X-PAYPAL-DEVICE-IPADDRESS", "127.0.0.1");
        headerValues.put("User-Agent", AllServers.getUserAgent());

        return headerValues;
    }

    /**
     * @return RequestMethod.POST requests are always POST for Mobile Acquiring API.
     */
    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return ServiceRequest.RequestMethod.POST;
    }

    /**
     * By default, no retries are made.
     */
    @Override
    public int getMaxRetries() {
        return 0;
    }

    /**
     * For Mobile Acquiring API, the network timeout is set for 10 seconds.
     */
    @Override
    public int getMaxNetworkTimeout() {
        return 10000;
    }

    @Override
    public ServiceRequest.Priority getPriority() {
        return ServiceRequest.Priority.NORMAL;
    }

    /**
     * Appends name and value unchanged, with no escaping; e.g. tag(sb, "Id", "7") appends
     * <Id>7</Id> and returns the same builder for chaining.
     */
    protected StringBuilder tag(StringBuilder sb, String name, String value) {
        sb.append("<").append(name).append(">").append(value).append("</").append(name).append(">");
        return sb;
    }

    /**
     * attr goes after a single space inside the opening tag; e.g. tag(sb, "Amt", "cur=\"USD\"",
     * "5") appends <Amt cur="USD">5</Amt>.
     */
    public StringBuilder tag(StringBuilder sb, String name, String attr, String value) {
        sb.append("<").append(name).append(" ").append(attr).append(">").append(value).append("</").append(name)
                .append(">");
        return sb;
    }

    public String readDRT() throws IOException {
        return readString("DeviceReferenceToken");
    }

    /**
     * An empty or missing DeviceNonce file yields the literal None, so callers never get an empty
     * string; readDRT has no such fallback and can return an empty string.
     */
    public String readDeviceNonce() throws IOException {
        String deviceNonce = readString("DeviceNonce");
        return (deviceNonce.length() > 0) ? deviceNonce : "None";
    }

    public String readApplicationNonce() throws IOException {
        String applicationNonce = readString("AppNonce");
        return (applicationNonce.length() > 0) ? applicationNonce : "None";
    }

    /**
     * Reads a whole file from the private app directory named by SDKCore.getLibraryDir, decoding
     * its bytes with the platform default charset; a missing file returns an empty string rather
     * than throwing.
     */
    private String readString(String fileName) throws IOException {
        File dir = SDKCore.getContext().getDir(SDKCore.getLibraryDir(), Context.MODE_PRIVATE);
        File file = new File(dir, fileName);
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            byte[] data = new byte[fis.available()];
            fis.read(data);
            fis.close();
            return new String(data);
        }
        return "";
    }
}
