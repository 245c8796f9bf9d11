/*
 * Builds the request body for the SendInvoice call, which carries the id of the invoice to send
 * plus a request envelope. The id is fixed at construction, and getPayloadAsString rebuilds the
 * body on each call.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;

import org.json.JSONException;
import org.json.JSONObject;

/***********************************************************************************************************************
 * Request that sends an existing invoice to its buyer.
 **********************************************************************************************************************/
public class InvoiceSendRequest extends AbstractJsonRequest {

    private static final String LOG_TAG = InvoiceSendRequest.class.getSimpleName();
    /**
     * Sent unchanged as "invoiceID"; nothing here checks its format or whether it is null.
     */
    private String mInvoiceId;

    /*******************************************************************************************************************
     * Creates an invoice publisher used for sending invoices to buyers.
     *
     * @param invoiceId The id of the invoice which needs to be sent.
     ******************************************************************************************************************/
    public InvoiceSendRequest(String invoiceId) {
        mInvoiceId = invoiceId;
    }

    /*******************************************************************************************************************
     * {@inheritDoc}
     ******************************************************************************************************************/
    @Override
    public String getURI() {
        return AllServers.getUrlForApi("SendInvoice");
    }

    /*******************************************************************************************************************
     * {@inheritDoc}
     ******************************************************************************************************************/
    @Override
    public String getPayloadAsString() {
        JSONObject payload = new JSONObject();
        try {

            // The key is spelled invoiceID, the same key the create/update request uses for an
            // existing invoice.
            payload.put("invoiceID", mInvoiceId);
            JSONObject requestEnvelope = new JSONObject();
            requestEnvelope.put("errorLanguage", "en_US");
            // Besides errorLanguage, this envelope also sets detailLevel to ReturnAll.
            requestEnvelope.put("detailLevel","ReturnAll");

            payload.put("requestEnvelope",requestEnvelope);
        } catch (JSONException e) {
            // If a put fails, whatever was added before it is still serialized and returned.
            Logging.e(LOG_TAG, "Exception in getPayloadAsString of InvoiceSendRequest. Exception: ", e);
        }
        return payload.toString();
    }

    /*******************************************************************************************************************
     * {@inheritDoc}
     ******************************************************************************************************************/
    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }
}
