package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.networking.ServiceRequest;

/**
 * @exclude
 * 
 * Prepares request for <code><em>invoice remove</em></code> operation using the HereAPI.
 * 
 */
public class HereInvoiceDeleteRequest extends AbstractHereJsonRequest {
    
    private static final String LOG_TAG = HereInvoiceDeleteRequest.class.getSimpleName();

    
    // Members
    private InvoiceImpl mInvoice;
    
    /**
     * Constructs HereInvoiceDeleteRequest request.
     * 
     * @param invoice {@link InvoiceImpl} object to delete.
     */
    public HereInvoiceDeleteRequest(InvoiceImpl invoice) {
        super();
        mInvoice = invoice;
    }
    
    
    /**
     * Returns the URI used for the <code><em>invoice remove</em></code> operation.
     * 
     * @return URI string 
     */
    @Override
    public String getURI() {
        // The id is appended without encoding, so the invoice must already carry a server id. The
        // path is the create path plus that id.
        return AllServers.getHereAPIBaseURI() + "/webapps/hereapi/merchant/v1/invoices/" + mInvoice.getId();        
    }
    
    
    @Override
    public String getLoggingName() {
       return LOG_TAG;
    }

    
    /**
     * Returns HTTP DELETE method used for the <code><em>invoice remove</em></code> operation.
     * 
     * @return <code>DELETE</code>
     */
    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        // No body is sent; getPayloadAsString returns null for this method.
        return ServiceRequest.RequestMethod.DELETE;
    }
    
    
    /**
     * Returns null since <code><em>invoice remove</em></code> doesn't use a payload.
     * 
     * @return null.
     */
    @Override
    public String getPayloadAsString() {
        return null;
    }

}
