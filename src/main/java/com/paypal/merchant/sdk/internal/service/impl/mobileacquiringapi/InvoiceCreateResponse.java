/*
 * Reads a create-invoice reply. The server's invoiceID, invoiceNumber and invoiceURL go into a new
 * InvoiceStatus and are also written back into the invoice given to the constructor, which is
 * updated in place.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses for invoice creation JSON response.
 */
public class InvoiceCreateResponse extends AbstractJsonResponse {

    private static final String LOG_TAG = InvoiceCreateResponse.class.getSimpleName();

    private InvoiceStatus mInvoiceCreationStatus;
    private InvoiceImpl mStoredInvoice;

    public InvoiceCreateResponse(InvoiceImpl storedInvoice) {
        mStoredInvoice = storedInvoice;
    }

    @Override
    public void onSuccess(JSONObject response) {
        String invoiceId;
        String invoiceNumber;
        String invoiceUrl;

        try {
            // All three keys are read before anything changes. A missing key therefore leaves the
            // stored invoice and the previous status untouched (null on a first call) and sets
            // isSuccess false.
            invoiceId = response.getString("invoiceID");
            invoiceNumber = response.getString("invoiceNumber");
            invoiceUrl = response.getString("invoiceURL");
            mInvoiceCreationStatus = new InvoiceStatus();
            mInvoiceCreationStatus.setInvoiceId(invoiceId);
            mInvoiceCreationStatus.setUrl(invoiceUrl);
            mInvoiceCreationStatus.setInvoiceNumber(invoiceNumber);
            mStoredInvoice.setInvoiceID(invoiceId);
            mStoredInvoice.setInvoiceNumber(invoiceNumber);
            mStoredInvoice.setInvoiceUrl(invoiceUrl);
            isSuccess = true;
        } catch (JSONException e) {
            isSuccess = false;
            Logging.e(LOG_TAG, "Exception while processing invoice JSON response. Exception: " + e.getMessage());
        }

    }

    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
        isSuccess = false;
    }

    /**
     * This is the same instance the constructor received. After a successful onSuccess it holds
     * the server's id, number and URL.
     */
    public InvoiceImpl getStoredInvoice() {
        return mStoredInvoice;
    }

    public InvoiceStatus getInvoiceStatus() {
        return mInvoiceCreationStatus;
    }
}
