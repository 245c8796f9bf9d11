/*
 * Builds a form-encoded SOAP request that carries a withdrawal's method, instrument id, display
 * text and amount, all read from a WithdrawObject. getURI and getHeaderValues give the adapter
 * endpoint and form headers. getPayloadAsString writes a fixed envelope and credentials header,
 * then the session token, the withdrawal fields and a fixed note. It rebuilds the XML on each
 * call, so it reads the session token from TokenManager anew each time.
 */
package com.paypal.here.communication.requests;

import com.paypal.android.base.TokenManager;
import com.paypal.here.domain.money.WithdrawObject;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractXmlRequest;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class GMAnalyzeWithdrawRequest extends AbstractXmlRequest {

    /**
     * Source of every withdrawal value in the body; it is read only when the payload is built, so
     * changes made to it after construction appear in the payload.
     */
    private final WithdrawObject _withdrawObject;

    public GMAnalyzeWithdrawRequest(final WithdrawObject withdrawObject) {
        _withdrawObject = withdrawObject;
    }

    @Override
    public String getURI() {
        // Uses the same endpoint key as GMWithdrawRequest; the two requests differ only in the
        // body element and its contents.
        return AllServers.getUrlForApi("GMAdapterPath");
    }

    @Override
    public Map<String, String> getHeaderValues() {
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", AllServers.getUserAgent());
        // Form encoding matches the payload, which is sent as a single xml= field rather than as
        // raw XML.
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        return headers;
    }

    @Override
    public String getPayloadAsString() {
        final StringBuilder stringBuilder = new StringBuilder();
        // Fixed prologue: the envelope with its namespace prefixes, a header holding an empty
        // Security element and a fixed credentials block, then the opening of the body, the
        // request element and Version 1.0. The ns, xs and xsi prefixes declared here are the ones
        // the xsi:type attributes below rely on.
        stringBuilder
                .append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append( "<SOAP-ENV:Envelope xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"")
                .append( "xmlns:wsse=\"http://schemas.xmlsoap.org/ws/2002/12/secext\"")
                .append( "xmlns:wsu=\"http://schemas.xmlsoap.org/ws/2002/07/utility\"")
                .append( "xmlns:saml=\"urn:oasis:names:tc:SAML:1.0:assertion\"")
                .append( "xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"")
                .append( "xmlns:cc=\"urn:ebay:apis:CoreComponentTypes\"")
                .append( "xmlns:ns=\"urn:ebay:api:PayPalAPI\"")
                .append( "xmlns:ebl=\"urn:ebay:apis:eBLBaseComponents\"" )
                .append( "xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"" )
                .append( "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" )
                .append( "xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\"")
                .append( "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">" )
                .append( "<SOAP-ENV:Header>" )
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
                .append( "</SOAP-ENV:Header>" )
                .append( "<SOAP-ENV:Body id=\"_0\">" )
                .append( "<GMAnalyzeWithdrawReq xmlns=\"urn:ebay:api:PayPalAPI\">" )
                .append( "<Request>" )
                .append( "<Version xmlns=\"urn:ebay:apis:eBLBaseComponents\">1.0</Version>" );

        // The appends run strictly in sequence, so the element order in the XML is the order of
        // these calls; the session token is read at payload time, not at construction.
        tag(stringBuilder, "SessionToken", "xsi:type=\"ns:IVRSessionToken\"", TokenManager.getSessionToken() );
        stringBuilder.append("<WithdrawalMethod xsi:type=\"ns:WithdrawalMethodInfo\">");
        // Method, instrument id and display text are nested inside WithdrawalMethod, so these
        // three calls must stay between its opening and closing appends.
        tag(stringBuilder, "method", "xsi:type=\"ns:MobileWithdrawalMethodType\"", _withdrawObject.getWithdrawMethod() );
        tag(stringBuilder, "instrumentId", "xsi:type=\"xs:string\"", _withdrawObject.getInstrumentId() );
        tag(stringBuilder, "display", "xsi:type=\"xs:string\"", _withdrawObject.getDisplay() );
        stringBuilder.append("</WithdrawalMethod>");

        // Currency and amount are inserted by plain string concatenation rather than through tag.
        stringBuilder.append("<WithdrawAmount currencyID=\"" + _withdrawObject.getPaymentCurrencyID() + "\"" )
                .append( "xsi:type=\"ns:IVRAmountType\">" + _withdrawObject.getPaymentAmount() + "</WithdrawAmount>" );

        // The note is fixed text and is not taken from the withdrawal.
        stringBuilder.append("<Note xsi:type=\"xs:string\">withdraw memo</Note>" );
        stringBuilder.append("</Request>" )
                .append( "</GMAnalyzeWithdrawReq>" )
                .append( "</SOAP-ENV:Body>" )
                .append( "</SOAP-ENV:Envelope>" );

        // URLEncoder turns the whole document into one form value, for example '<' becomes %3C,
        // '"' becomes %22 and a space becomes '+', so the body fits the form Content-Type set
        // above.
        String encodedResult = "xml=" + URLEncoder.encode(stringBuilder.toString());

        return encodedResult;
    }
}
