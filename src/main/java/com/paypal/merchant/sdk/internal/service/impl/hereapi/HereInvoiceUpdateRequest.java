package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.networking.ServiceRequest;

/**
 * @exclude
 * 
 * Prepares a JSON payload for <code><em>invoice update</em></code> operation using the HereAPI. This class
 * uses input invoice to construct a JSON payload expected by the Here API service. 
 * 
 */
public class HereInvoiceUpdateRequest extends AbstractHereJsonRequest {
    
    private static final String LOG_TAG = HereInvoiceUpdateRequest.class.getSimpleName();
    
    // Members
    private InvoiceImpl mInvoice;
    private ServiceRequest.RequestMethod mRequestMethod;
    
    /**
     * Constructs HereInvoiceUpdateRequest request
     * 
     * @param invoice invoice OBject to get details from when creating invoice
     *            payload
     */
    public HereInvoiceUpdateRequest(InvoiceImpl invoice) {
        super();
        mInvoice = invoice;
        // This stays POST until getURI runs, because getURI sets the method as a side effect.
        mRequestMethod = ServiceRequest.RequestMethod.POST;           // default
    }
    
    
    /**
     * Returns the URI used for the invoice update operation.
     * 
     * @return URI string 
     */
    @Override
    public String getURI() {
               
        String baseUri;
        
        // When the mock server flag is set, a fixed base replaces the HereAPI base.
        if(SDKCore.isMockServerBeingUsed()) {
            baseUri = "https://mock-server.example/server";
        } else {
            baseUri = AllServers.getHereAPIBaseURI();
        }
        
        String uri = null;
        
        // getRequestMethod is only correct after this call. An invoice with an id gets PUT on its
        // own path, and one without gets POST to the collection path, which here has a trailing
        // slash that the create path lacks.
        if (mInvoice.getId() != null) {
            uri = baseUri + "/webapps/hereapi/merchant/v1/invoices/" + mInvoice.getId();
            mRequestMethod = ServiceRequest.RequestMethod.PUT;            
        } else {
            uri = baseUri + "/webapps/hereapi/merchant/v1/invoices/";
            mRequestMethod = ServiceRequest.RequestMethod.POST;            
        }

        return uri;
    }
    
    
    /**
     * Returns HTTP PUT if updating an existing invoice and POST if creating a new invoice.
     * 
     * @return <code>POST</code> or <code>PUT</code>
     */
    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return mRequestMethod;
    }
    
    
    /**
     * Creates JSON payload that is to be passed a parameter to the HereAPI.
     * 
     * @return A JSON {@link String} representation of the object.
     */
    @Override
    public String getPayloadAsString() {
        // PUT and POST send the same body as create. It is null on a JSON failure, and the
        // merchant name check can throw.
        HereInvoiceCreateRequest helper = 
            new HereInvoiceCreateRequest(mInvoice);
            
        return helper.getPayloadAsString();
    }
   
    
    @Override
    public String getLoggingName() {
       return LOG_TAG;
    }

}
