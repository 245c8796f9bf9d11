/*
 * Reads the reply to the invoice refund call into an InvoiceStatus and records whether the read
 * worked. onSuccess copies invoiceID, invoiceURL and invoiceNumber, onFailure only clears the
 * success flag, and the getters expose the outcome.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RefundInvoiceResponse class is used to process the invoice refund response
 *
 */
public class RefundInvoiceResponse extends AbstractJsonResponse {
    
    /**
     * Logging tag
     */
    private static final String LOG_TAG = RefundInvoiceResponse.class.getSimpleName();
    
    /**
     * Invoice Status instance
     */
    private InvoiceStatus mInvoiceStatus;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSuccess(JSONObject jsonResponse) {
        
        // A missing key makes getString throw, so isSuccess ends false. Because mInvoiceStatus is
        // created first, it then holds only the fields set before the missing one.
        try {
            // retrieve json and construct object
            mInvoiceStatus = new InvoiceStatus();
            mInvoiceStatus.setInvoiceId(jsonResponse.getString("invoiceID"));
            mInvoiceStatus.setUrl(jsonResponse.getString("invoiceURL"));
            mInvoiceStatus.setInvoiceNumber(jsonResponse.getString("invoiceNumber"));
            isSuccess = true;
        } catch (JSONException exp) {
            isSuccess = false;
            Logging.e(LOG_TAG, "Exception while processing invoice JSON response. Exception: ", exp);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFailure(ServiceNetworkResponse response) {
        isSuccess = false;
    }

    /**
     * Reports the same flag that onSuccess and onFailure set, boxed as a Boolean.
     */
    public Boolean isSuccessfulCancel() {
        return isSuccess;
    }

    /**
     * @return the mInvoiceStatus
     */
    public InvoiceStatus getInvoiceStatus() {
        return mInvoiceStatus;
    }

}
