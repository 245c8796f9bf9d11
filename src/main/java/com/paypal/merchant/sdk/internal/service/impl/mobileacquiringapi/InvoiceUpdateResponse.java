package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

/***********************************************************************************************************************
 * This class processes JSON from the PayPal create/update invoice services.
 **********************************************************************************************************************/
public class InvoiceUpdateResponse extends AbstractJsonResponse {

    private static final String LOG_TAG = InvoiceUpdateResponse.class.getSimpleName();
    /**
     * Kept only to be handed back by getInvoice. onSuccess does not change it.
     */
    private InvoiceImpl mInvoice;
    private InvoiceStatus mInvoiceUpdateStatus;

    /*******************************************************************************************************************
     * Creates a response for the given invoice.
     *
     * @param invoice The invoice that was created or updated.
     ******************************************************************************************************************/
    public InvoiceUpdateResponse(InvoiceImpl invoice) {
        mInvoice = invoice;
    }

    /*******************************************************************************************************************
     * The service succeeded. Handler for the create/update invoice upon success.
     *
     * @param json The JSON object for the successful create/update call.
     ******************************************************************************************************************/

    @Override
    public void onSuccess(JSONObject json) {
        try {
            String invoiceId = json.getString("invoiceID");
            String invoiceNumber = json.getString("invoiceNumber");
            String totalAmount = json.getString("totalAmount");

            // Created only after all three keys have been read. If any key is missing,
            // getInvoiceStatus keeps its earlier value, which is null on first use.
            mInvoiceUpdateStatus = new InvoiceStatus();
            mInvoiceUpdateStatus.setInvoiceId(invoiceId);
            mInvoiceUpdateStatus.setInvoiceNumber(invoiceNumber);
            // The total arrives in minor units. For example, "1250" becomes 12.5. A non-numeric
            // value throws NumberFormatException, which the JSONException handler does not catch.
            mInvoiceUpdateStatus.setServiceComputedTotal(Double.parseDouble(totalAmount)/100);

            isSuccess = true;
        } catch (JSONException e) {
            isSuccess = false;
            Logging.e(LOG_TAG, "Exception while processing invoice JSON response. Exception: ", e);
        }
    }

    /*******************************************************************************************************************
     * Handler for the update invoice upon failure.
     *
     * @param netResponse The service's network response.
     ******************************************************************************************************************/
    @Override
    public void onFailure(ServiceNetworkResponse netResponse) {
        // No error is recorded, and the previous status object is kept.
        isSuccess = false;
    }

    /*******************************************************************************************************************
     * Returns the invoice update status.
     *
     * @return InvoiceStatus
     ******************************************************************************************************************/
    public InvoiceStatus getInvoiceStatus () {
        return mInvoiceUpdateStatus;
    }

    /*******************************************************************************************************************
     * Returns the Invoice object
     *
     * @return InvoiceImpl
     ******************************************************************************************************************/
    public InvoiceImpl getInvoice () {
        // The same instance passed to the constructor.
        return mInvoice;
    }
}
