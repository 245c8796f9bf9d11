/*
 * Asks the server for withdrawal options. getURI picks the GMAdapterPath endpoint, getHeaderValues
 * declares a form body, and getPayloadAsString wraps a SOAP envelope holding the session token
 * inside a single URL-encoded "xml" field. The payload is rebuilt on every call, so it always
 * carries the token current at that moment.
 */
package com.paypal.here.communication.requests;

import com.paypal.android.base.TokenManager;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractXmlRequest;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds a GMGetWithdrawOptionsReq SOAP document that carries the session token, and sends it as
 * the one form-encoded field "xml". The reply lists the withdrawal destinations and limits.
 */
public class GMGetWithdrawOptionsRequest extends AbstractXmlRequest {

    @Override
    public String getURI() {
        return AllServers.getUrlForApi("GMAdapterPath");
    }

    @Override
    public Map<String, String> getHeaderValues() {
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", AllServers.getUserAgent());
        // Must agree with getPayloadAsString, whose body is the form field "xml=..." and not raw
        // XML.
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        return headers;
    }

    @Override
    public String getPayloadAsString() {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder
                .append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" ")
                .append("xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" ")
                .append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">")
                .append("<SOAP-ENV:Body id=\"_0\">")
                .append("<GMGetWithdrawOptionsReq>")
                .append("<Request>")
                .append("<Version>1.0</Version>");

        // The token is read when the payload is built, not when the request object is made, so a
        // token refreshed in between is the one sent. It sits after Version inside Request.
        tag(stringBuilder, "SessionToken", "xsi:type=\"xs:string\"", TokenManager.getSessionToken());

        stringBuilder.append("</Request>")
                .append("</GMGetWithdrawOptionsReq>")
                .append("</SOAP-ENV:Body>")
                .append("</SOAP-ENV:Envelope>");

        // Encoding makes the whole envelope one form value; for example "<Request>" becomes
        // "%3CRequest%3E" and spaces become "+".
        return "xml=" + URLEncoder.encode(stringBuilder.toString());
    }
}
