/*
 * Builds a form-encoded GetTransactionDetails call for one transaction id. createRequestString
 * gathers METHOD, VERSION, TRANSACTIONID and the current session token, and encodeParams joins
 * them as URL-encoded name=value pairs separated by "&". The body is plain name-value text, and
 * getHeaderValues supplies an empty header map for it.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.SessionTokenManager;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Performs a GetTransactionDetails call to get details about a payment transaction.
 */
public class GetTransactionDetailsRequest extends AbstractXmlRequest {
    private static final String LOG_TAG = GetTransactionDetailsRequest.class.getSimpleName();
    public final String mTransactionId;

    public GetTransactionDetailsRequest(String transactionId) {
        mTransactionId = transactionId;
    }

    @Override
    public String getURI() {
        String nUrl = AllServers.getUrlForApi("GetTransactionDetailsRequest");
        if (!AllServers.isLive()) {
            nUrl = nUrl.replace("https://www.", "https://api.").replace(".com:10905", ".com");
        }
        return nUrl;
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    @Override
    public String getPayloadAsString() {
        return createRequestString();
    }

    @Override
    public Map<String, String> getHeaderValues() {
        // Accept or Type not required
        return new HashMap<String, String>();
    }

    private String createRequestString() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("METHOD", "GetTransactionDetails");
        data.put("VERSION", "3.2");
        data.put("TRANSACTIONID", mTransactionId);

        // The token is read each time the payload is built, so it reflects the session at that
        // moment.
        String token = SessionTokenManager.getSessionToken();
        data.put("AUTHTOKEN", token);

        return encodeParams(data);
    }

    private String encodeParams(Map<String, String> data) {

        StringBuilder response = new StringBuilder();

        // HashMap iteration order is unspecified, so the pairs may come out in any order. Only
        // values are URL-encoded; keys are written as they are. Java always supports UTF-8, so the
        // catch below does not run in practice.
        for (Iterator<String> iterator = data.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            try {
                String value = data.get(key);
                String pairedValue = URLEncoder.encode(value, "UTF-8");
                response.append(key).append("=").append(pairedValue).append("&");
            } catch (UnsupportedEncodingException e) {
                Logging.e("PPHSDK", e.getMessage());
            }
        }

        // Drops the "&" appended after the last pair, e.g. "A=1&B=2&" becomes "A=1&B=2".
        return response.substring(0, response.length() - 1);
    }
}
