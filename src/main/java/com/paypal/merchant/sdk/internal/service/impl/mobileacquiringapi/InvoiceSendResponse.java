package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

/***********************************************************************************************************************
 * This class processes JSON from the PayPal send invoice service.
 **********************************************************************************************************************/
public class InvoiceSendResponse extends AbstractJsonResponse {

    private static final String LOG_TAG = InvoiceSendResponse.class.getSimpleName();
    private InvoiceStatus mInvoiceStatus;

    /*******************************************************************************************************************
     * The service succeeded. Returns the invoiceId and the invoice URL in the response.
     *
     * @param json The JSON object of the successful service call.
     ******************************************************************************************************************/
    @Override
    public void onSuccess(JSONObject json) {
        try {
            // Created before the fields are read. If a key is missing, getInvoiceStatus returns a
            // partly filled object rather than null.
            mInvoiceStatus = new InvoiceStatus();
            mInvoiceStatus.setInvoiceId(json.getString("invoiceID"));
            // "invoiceURL" is required: without it the whole send counts as unsuccessful, even
            // though the id was read.
            mInvoiceStatus.setUrl(json.getString("invoiceURL"));

            isSuccess = true;
        } catch (JSONException e) {
            isSuccess = false;
            Logging.e(LOG_TAG, "Exception while processing invoice JSON response. Exception: ", e);
        }
    }

    /*******************************************************************************************************************
     * Handler for the send invoice upon failure.
     *
     * @param netResponse The service's network response.
     ******************************************************************************************************************/
    @Override
    public void onFailure(ServiceNetworkResponse netResponse) {
        // mInvoiceStatus is left untouched. It stays null if onSuccess never ran.
        isSuccess = false;
    }

    /*******************************************************************************************************************
     * Will return true status in case of success scenario
     *
     * @return Boolean
     ******************************************************************************************************************/
    public Boolean isSuccessfulSend () {
        // Mirrors isSuccess. It is false after a parse failure as well as after a network failure.
        return isSuccess;
    }

    /*******************************************************************************************************************
     * Will return invoice status containing invoice id and URL in success scenario.
     *
     * @return InvoiceStatus
     ******************************************************************************************************************/
    public InvoiceStatus getInvoiceStatus () {
        // Null until onSuccess has run.
        return mInvoiceStatus;
    }
}
