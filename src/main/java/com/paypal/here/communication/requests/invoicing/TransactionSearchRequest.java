/*
 * Builds a form-encoded TransactionSearch request for one transaction ID. The body carries a start
 * date rendered in GMT, the transaction class and the current session token. These are collected
 * in a map and URL-encoded into key=value pairs joined by '&'. The target is the
 * TransactionDetailServerPath API URL, passed through AllServers.Utils.transformUrlSession.
 */
package com.paypal.here.communication.requests.invoicing;

import com.paypal.android.base.Logging;
import com.paypal.android.base.TokenManager;
import com.paypal.here.domain.invoicing.TransactionType;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractXmlRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class TransactionSearchRequest extends AbstractXmlRequest {

    // Constants
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    // Private data members
    private final String _invoiceID;
    private final Date _startDate;
    /**
     * Set only in the constructor; its toString value is sent as TRANSACTIONCLASS, so a null type
     * would throw when the payload is built.
     */
    private TransactionType _transactionType;

    public TransactionSearchRequest(String invoiceID, Date startDate, TransactionType transactionType) {
        _invoiceID = invoiceID;
        _startDate = startDate;
        _transactionType = transactionType;
    }

    @Override
    public Map<String, String> getHeaderValues() {
        Map<String, String> headerMap = new HashMap<>();

        return headerMap;
    }

    @Override
    public String getURI() {
        return AllServers.Utils.transformUrlSession(AllServers.getUrlForApi("TransactionDetailServerPath"));
    }

    @Override
    public String getPayloadAsString() {
        Map<String, String> postDataMap = new HashMap<>();
        postDataMap.put("METHOD", "TransactionSearch");
        postDataMap.put("VERSION", "3.2");
        postDataMap.put("TRANSACTIONID", _invoiceID);
        // The session token is read when the payload is built, not when the request is
        // constructed.
        postDataMap.put("STARTDATE", getGMTDateTimeString(_startDate));
        postDataMap.put("TRANSACTIONCLASS", _transactionType.toString());
        postDataMap.put("AUTHTOKEN",TokenManager.getSessionToken());
        return encodeParams(postDataMap);
    }

    private static String getGMTDateTimeString(Date value) {
        // A new formatter is made on each call, since SimpleDateFormat instances are not
        // thread-safe.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_TIME_FORMAT);
        TimeZone tz = TimeZone.getTimeZone("GMT");
        simpleDateFormat.setTimeZone(tz);
        // The pattern is formatted in GMT and then a literal Z is appended, so a time of 09:30:00
        // GMT ends in T09:30:00Z.
        StringBuilder gmtDateStringBuilder = new StringBuilder(simpleDateFormat.format(value)).append("Z");
        return gmtDateStringBuilder.toString();
    }

    private String encodeParams(Map<String, String> stringMap) {
        StringBuilder encodedParams = new StringBuilder();
        // HashMap iteration order is unspecified, so the order of parameters in the body is not
        // fixed.
        for (String key : stringMap.keySet()) {
            String currentParam = stringMap.get(key);
            try {
                // Values are encoded as form data, so "a b" becomes "a+b". A null value, such as a
                // null session token, makes URLEncoder throw NullPointerException, which is not
                // caught here.
                currentParam = URLEncoder.encode(currentParam, "UTF-8");
                encodedParams.append(key).append("=");
                encodedParams.append(currentParam).append("&");
            } catch (UnsupportedEncodingException e) {
                //log the exception and continue loop with next param
                Logging.e(Logging.LOG_PREFIX, e.getMessage());
            }
        }

        // Drops the trailing '&'; for example METHOD=TransactionSearch&VERSION=3.2& becomes
        // METHOD=TransactionSearch&VERSION=3.2. The map always holds six entries, so the builder
        // is never empty here.
        return encodedParams.substring(0, encodedParams.length() - 1);
    }


}
