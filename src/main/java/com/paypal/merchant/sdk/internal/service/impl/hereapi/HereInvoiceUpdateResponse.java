/*
 * Reads the invoice id, number and server-computed total from an invoice update reply into an
 * InvoiceStatus. onSuccess sets isSuccess true only once both required keys are read; a missing
 * one sets it false, adds error 01020 and logs the exception.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @exclude
 * 
 * Parses response for <code><em>invoice update</em></code> operation.
 * 
 */
public class HereInvoiceUpdateResponse extends AbstractHereJsonResponse {

    private static final String LOG_TAG = HereInvoiceUpdateResponse.class.getSimpleName();
    
    
    /**
     * Null until onSuccess runs; onFailure leaves it unchanged.
     */
    private InvoiceStatus mInvoiceStatus;
    
    
    /**
     * Sets response and status when request succeeds.
     * 
     * @param jsonObject JSON Object to read response and status from.
     */
    @Override
    public void onSuccess(JSONObject jsonObject) {

        // Created before parsing, so a failed parse leaves a partly filled status rather than
        // null.
        mInvoiceStatus = new InvoiceStatus();
        
        try {
            mInvoiceStatus.setInvoiceId(jsonObject.getString("invoiceID"));
            mInvoiceStatus.setInvoiceNumber(jsonObject.getString("number"));
            // The total is optional; optDouble gives 0.0 when it is missing or not a number.
            mInvoiceStatus.setServiceComputedTotal(jsonObject.optDouble("total", 0.0d));
            
            this.isSuccess = true;
            
        } catch (JSONException e) {
            this.isSuccess = false;
            this.addError(new ServiceError("01020",                    
                                           "Error while processing JSON response.", ""));      
            
            Logging.e(LOG_TAG, "Exception while processing JSON response. Exception: ", e);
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
	 * Null if onSuccess was never called.
	 */
	public InvoiceStatus getInvoiceStatus() {
		return mInvoiceStatus;
	}
    
}
