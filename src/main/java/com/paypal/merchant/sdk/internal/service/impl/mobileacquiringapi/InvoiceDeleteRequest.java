/*
 * Builds the JSON body for a DeleteInvoice call from the invoice's id plus an en_US error
 * language. A JSONException is logged and the keys put so far are returned.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to delete an invoice at the server.
 */
public class InvoiceDeleteRequest extends AbstractJsonRequest {

    private static final String LOG_TAG = InvoiceDeleteRequest.class.getSimpleName();
    private InvoiceImpl mInvoice;

    public InvoiceDeleteRequest(InvoiceImpl invoice) {
        mInvoice = invoice;
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi("DeleteInvoice");
    }

    @Override
    public String getPayloadAsString() {
        JSONObject payload = new JSONObject();
        try {
            // Only the id is read from the invoice. A null id leaves invoiceID out, because
            // org.json drops null values.
            payload.put("invoiceID", mInvoice.getId());
            JSONObject jsonReqEnvelope = new JSONObject();
            jsonReqEnvelope.put("errorLanguage", "en_US");
            payload.put("requestEnvelope", jsonReqEnvelope);
        } catch (JSONException exp) {
            Logging.e(LOG_TAG, "Exception in " + "getPayloadAsString" + " in " + LOG_TAG + ". Exception: ",
                    exp);
        }
        return payload.toString();
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }
}
