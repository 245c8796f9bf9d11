/*
 * Reads a cancel-invoice reply. onSuccess copies invoiceID, invoiceURL and invoiceNumber into a
 * new InvoiceStatus and marks success only if all three keys are present. onFailure just clears
 * the success flag.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceCancelResponse extends AbstractJsonResponse {

    private static final String LOG_TAG = InvoiceCancelResponse.class.getSimpleName();

    private InvoiceStatus mInvoiceStatus;

    public InvoiceCancelResponse() {
    }

    @Override
    public void onSuccess(JSONObject response) {

        try {
            String invoiceId;
            String url;
            String invoiceNumber;
            // The status object is replaced before the keys are read. If a key is missing, it
            // keeps only the fields set before the throw, and isSuccess is false.
            mInvoiceStatus = new InvoiceStatus();
            invoiceId = response.getString("invoiceID");
            mInvoiceStatus.setInvoiceId(invoiceId);
            url = response.getString("invoiceURL");
            mInvoiceStatus.setUrl(url);
            invoiceNumber = response.getString("invoiceNumber");
            mInvoiceStatus.setInvoiceNumber(invoiceNumber);
            isSuccess = true;
        } catch (JSONException e) {
            isSuccess = false;
            Logging.e(LOG_TAG, "Exception while processing invoice JSON response. Exception: ", e);
        }
    }

    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
        isSuccess = false;
    }

    /**
     * Returns the inherited isSuccess flag boxed as a Boolean.
     */
    public Boolean isSuccessfulCancel() {
        return isSuccess;
    }

    public InvoiceStatus getInvoiceStatus() {
        return mInvoiceStatus;
    }
}
