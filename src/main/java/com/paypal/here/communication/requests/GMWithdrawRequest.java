/*
 * Builds a form-encoded SOAP request that carries the session token and a withdrawal token taken
 * from a WithdrawObject. It shares the endpoint key, headers, envelope, credentials header and
 * encoding steps of GMAnalyzeWithdrawRequest; only the body element and its two values differ.
 * getPayloadAsString rebuilds the XML on each call, so the session token is whatever TokenManager
 * holds at that moment.
 */
package com.paypal.here.communication.requests;

import com.paypal.android.base.TokenManager;
import com.paypal.here.domain.money.WithdrawObject;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractXmlRequest;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class GMWithdrawRequest extends AbstractXmlRequest {

    /**
     * Only its withdrawal token is read, and only when the payload is built.
     */
    private final WithdrawObject _withdrawObject;

    public GMWithdrawRequest(final WithdrawObject withdrawObject) {
        _withdrawObject = withdrawObject;
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi("GMAdapterPath");
    }

    @Override
    public Map<String, String> getHeaderValues() {
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", AllServers.getUserAgent());
        // Matches the xml= form field that getPayloadAsString returns.
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        return headers;
    }

    @Override
    public String getPayloadAsString() {
        final StringBuilder stringBuilder = new StringBuilder();
        // Same fixed prologue as the analyze request, except that it opens a GMWithdrawReq body
        // element instead.
        stringBuilder
                .append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<SOAP-ENV:Envelope xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"")
                .append("xmlns:wsse=\"http://schemas.xmlsoap.org/ws/2002/12/secext\"")
                .append("xmlns:wsu=\"http://schemas.xmlsoap.org/ws/2002/07/utility\"")
                .append("xmlns:saml=\"urn:oasis:names:tc:SAML:1.0:assertion\"")
                .append("xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"")
                .append("xmlns:cc=\"urn:ebay:apis:CoreComponentTypes\"")
                .append("xmlns:ns=\"urn:ebay:api:PayPalAPI\"")
                .append("xmlns:ebl=\"urn:ebay:apis:eBLBaseComponents\"")
                .append("xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"")
                .append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append("xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\"")
                .append("xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">")
                .append("<SOAP-ENV:Header>")
                .append( "<Security xsi:type=\"wsse:SecurityType\" " )
                .append( "xmlns=\"http://schemas.xmlsoap.org/ws/2002/12/secext\"/>" )
                .append( "<RequesterCredentials xsi:type=\"ebl:CustomSecurityHeaderType\" " )
                .append( "xmlns=\"urn:ebay:api:PayPalAPI\">" )
                .append( "<Credentials xsi:type=\"ebl:UserIdPasswordType\" " )
                .append( "xmlns=\"urn:ebay:apis:eBLBaseComponents\">" )
                .append( "<Username xsi:type=\"xs:string\">gmapi_client</Username>" )
                .append( "<Password xsi:type=\"xs:string\">11111111</Password>" )
                .append( "</Credentials>" )
                .append( "</RequesterCredentials>" )
                .append( "</SOAP-ENV:Header>")
                .append("<SOAP-ENV:Body id=\"_0\">")
                .append("<GMWithdrawReq xmlns=\"urn:ebay:api:PayPalAPI\">")
                .append("<Request>")
                .append("<Version xmlns=\"urn:ebay:apis:eBLBaseComponents\">1.0</Version>");

        // The session token comes before the withdrawal token; because the appends are sequential,
        // call order sets element order.
        tag( stringBuilder, "SessionToken", "xsi:type=\"ns:IVRSessionToken\"", TokenManager.getSessionToken() );
        tag( stringBuilder, "WithdrawalToken", "xsi:type=\"xs:string\"", _withdrawObject.getWithdrawToken() );

        // Closing tags must mirror the opening ones in reverse order: Request, then the request
        // element, the body and the envelope.
        stringBuilder.append("</Request>" )
                .append( "</GMWithdrawReq>" )
                .append( "</SOAP-ENV:Body>" )
                .append( "</SOAP-ENV:Envelope>" );

        // The whole document is form-encoded as one value, for example '<' becomes %3C and a space
        // becomes '+'.
        String encodedResult = "xml=" + URLEncoder.encode( stringBuilder.toString() );

        return encodedResult;
    }
}
