package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.networking.ServiceRequest;

/**
 * @exclude
 * 
 * Prepares request for <code><em>invoice get</em></code> operation using the HereAPI.
 * 
 */
public class HereInvoiceGetRequest extends AbstractHereJsonRequest {
    
    private static final String LOG_TAG = HereInvoiceGetRequest.class.getSimpleName();

    
    // Members
    private String mInvoiceId;
    
    /**
     * Creates invoice get request.
     * 
     * @param invoiceId String representing invoice id.
     */
    public HereInvoiceGetRequest(String invoiceId) {
        super();
        // The id is stored as given, and getURI reads it on each call.
        mInvoiceId = invoiceId;        
    }

    
    /**
     * Returns the URI for the <code><em>invoice get</em></code> operation.
     * 
     * @return URI string 
     */
    @Override
    public String getURI() {
        // The id is appended without encoding, so it must be a plain server id. This is the same
        // path that delete uses.
        return AllServers.getHereAPIBaseURI() + "/webapps/hereapi/merchant/v1/invoices/" + mInvoiceId;        
    }
    
    
    /**
     * Returns HTTP GET method used for the <code><em>invoice get</em></code> operation.
     * 
     * @return <code>GET</code>
     */
    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return ServiceRequest.RequestMethod.GET;
    }
    
    
    /**
     * Returns null since Get operation doesn't use a payload.
     * 
     * @return null.
     */
    @Override
    public String getPayloadAsString() {
        return null;
    }
    
    
    @Override
    public String getLoggingName() {
       return LOG_TAG;
    }
    
}
