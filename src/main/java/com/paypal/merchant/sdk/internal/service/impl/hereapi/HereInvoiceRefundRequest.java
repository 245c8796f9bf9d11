package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.ServiceRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @exclude
 * 
 * Prepares a JSON payload for <code><em>invoice refund</em></code> operation using the HereAPI.
 * 
 */
public class HereInvoiceRefundRequest extends AbstractHereJsonRequest {
    
    private static final String LOG_TAG = HereInvoiceRefundRequest.class.getSimpleName();

    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss z";
    
    // Members
    private String mInvoiceId;
    
    
    /**
     * Constructs a {@link HereInvoiceRefundRequest} object.
     * 
     * @param invoiceId invoice id.
     */
    public HereInvoiceRefundRequest(String invoiceId) {
        super();
        mInvoiceId = invoiceId;
    }

    
    /**
     * Returns the URI used for the invoice refund operation.
     * 
     * @return URI string 
     */
    @Override
    public String getURI() {
        // Refund uses a different base, from transformUrlOAuth, and a different path family than
        // the other invoice calls.
        return AllServers.Utils.transformUrlOAuth(AllServers.getHereAPIBaseURI()) + "/v1/invoicing/invoices/" + mInvoiceId + "/record-refund";
    }

    
    @Override
    public String getLoggingName() {
       return LOG_TAG;
    }

    
    /**
     * Returns HTTP POST method used for the invoice refund  operation.
     * 
     * @return <code>POST</code>
     */
    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return ServiceRequest.RequestMethod.POST;
    }
    
        
    /**
     * Creates JSON payload that is to be passed a parameter to the HereAPI.
     * 
     * @return A JSON {@link String} representation of the object.
     */
    @Override
    public String getPayloadAsString() {
        
        JSONObject profile = new JSONObject();
        
        try {            
            
            // The refund is recorded with the device's current time, converted to GMT.
            profile.put("date", HereInvoiceRefundRequest.getGMTDateTimeString(Calendar.getInstance().getTime()));
             
        } catch (JSONException e) {
            Logging.e(LOG_TAG, "Exception while creating invoice refund JSON. Exception: ", e);
        }
        
        // Never null. If the put fails, this returns "{}".
        return profile.toString();        
    }
    

    
    private static String getGMTDateTimeString(Date date) {
        // A new formatter is built per call because SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits ASCII whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String dateStr = sdf.format(date);

        // The pattern already ends in the zone name, so the result ends "GMT", e.g. "... 14:05:09
        // GMT".
        return dateStr;
    }

    
}
