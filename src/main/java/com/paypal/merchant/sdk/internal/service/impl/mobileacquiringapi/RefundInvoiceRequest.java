/*
 * Builds the JSON body for the MarkInvoiceAsRefunded call. The constructor stores the invoice id,
 * getURI names the endpoint, and getPayloadAsString assembles the body with a request envelope
 * stamped with the current GMT time. The refund is recorded with refundDetail EXTERNAL, and
 * sendCopyToMerchant is false.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RefundInvoiceRequest class is used to create Refund Invoice JSON request
 */

public class RefundInvoiceRequest extends AbstractJsonRequest {

    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Logging tag.
     */
    private static final String LOG_TAG = RefundInvoiceRequest.class.getSimpleName();

    private String mInvoiceId;
    
    /**
     * Creates a request that marks the given invoice as refunded.
     */
    public RefundInvoiceRequest(String invoiceId) {
        mInvoiceId = invoiceId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getURI() {
        return AllServers.getUrlForApi("MarkInvoiceAsRefunded");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPayloadAsString() {

        JSONObject json = new JSONObject();

        // A JSONException here is only logged, so the method still returns the keys that were put
        // before the failure.
        try {
            json.put("invoiceID", mInvoiceId);
            JSONObject requestEnvelope = new JSONObject();
            requestEnvelope.put("errorLanguage", "en_US");
            // The timestamp is taken each time the payload is built, not when the request was
            // constructed.
            requestEnvelope.put("date", getGMTDateTimeString(Calendar.getInstance().getTime()));
            json.put("requestEnvelope", requestEnvelope);
            json.put("subject", "");
            // The flag is sent as the string "false", not as a JSON boolean.
            json.put("sendCopyToMerchant", "false");
            json.put("refundDetail", "EXTERNAL");

        } catch (JSONException exp) {
            Logging.e(LOG_TAG, "Exception in getPayloadAsString in MarkInvoiceAsRefundedRequest. Exception: ", exp);
        }

        return json.toString();
    }
    
    /**
     * Formats the date as a GMT date-time string with a trailing "Z".
     */
    private static String getGMTDateTimeString(Date date) {
        // A new formatter is made per call. The pattern has no zone field, so the zone is forced
        // to GMT and the "Z" is appended by hand; 2:05:09 PM GMT yields a string ending in
        // T14:05:09Z.
        SimpleDateFormat df = new SimpleDateFormat(DATE_TIME_FORMAT);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return new StringBuilder(df.format(date)).append("Z").toString();
    }
    
    

}
