package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @exclude
 * 
 * Parses JSON response for <code><em>invoice create</em></code> operation using the HereAPI.
 * 
 */
public class HereInvoiceCreateResponse extends AbstractHereJsonResponse {

    private static final String LOG_TAG = HereInvoiceCreateResponse.class.getSimpleName();

    
    // Members
    private InvoiceStatus invoiceStatus;
    private InvoiceImpl mInvoice;
    
    /**
     * Constructs HereInvoiceCreateResponse response.
     * 
     * @param invoice Invoice object.
     */
    public HereInvoiceCreateResponse(InvoiceImpl invoice) {
        super();
        mInvoice = invoice;
    }
    
    
    /**
     * Sets response and status when request succeeds.
     *
     * @param jsonObject JSON Object to read response and status from.
     */
    @Override
    public void onSuccess(JSONObject jsonObject) {
        // A fresh status replaces any earlier one, so after a failed parse getInvoiceStatus
        // returns an empty status rather than null.
        invoiceStatus = new InvoiceStatus();
        
        try {
            // Both invoiceID and number are required. mInvoice is updated only after both are
            // read, so a parse failure leaves the invoice untouched.
            invoiceStatus.setInvoiceId(jsonObject.getString("invoiceID"));
            invoiceStatus.setInvoiceNumber(jsonObject.getString("number"));
            // Set the ID and invoice number in the Invoice object.
            mInvoice.setInvoiceID(invoiceStatus.getInvoiceId());
            mInvoice.setInvoiceNumber(invoiceStatus.getInvoiceNumber());
            this.isSuccess = true;
            
        } catch (JSONException e) {
            // The caller sees a generic 01020 error. The JSON detail goes only to the log.
            this.addError(new ServiceError("01020",                    
                    "Error while processing JSON response.", ""));   
            
            Logging.e(LOG_TAG, "Exception in onSuccess of HereInvoiceCreateResponse. Exception: ", e);      
            this.isSuccess = false;         
        } 
        
    }

    
    /**
     * Sets response and status when request fails.
     * 
     * @param response {@link ServiceNetworkResponse} object.
     */
    @Override
    public void onFailure(ServiceNetworkResponse response) {
        this.isSuccess = false;
    }

    
	/**
	 * Returns null until onSuccess has run.
	 */
	public InvoiceStatus getInvoiceStatus() {
		return invoiceStatus;
	}

    
}
