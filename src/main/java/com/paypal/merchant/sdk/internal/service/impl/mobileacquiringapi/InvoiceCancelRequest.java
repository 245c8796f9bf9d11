/*
 * Builds the JSON body for a CancelInvoice call. It names the invoice by id, asks for en_US error
 * messages, and sends an empty subject with sendCopyToMerchant as the string "false".
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceCancelRequest extends AbstractJsonRequest {

    private static final String LOG_TAG = InvoiceCancelRequest.class.getSimpleName();

    private String mInvoiceId;

    public InvoiceCancelRequest(String invoiceId) {
        mInvoiceId = invoiceId;
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi("CancelInvoice");
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    @Override
    public String getPayloadAsString() {
        JSONObject payload = new JSONObject();
        // On a JSONException the error is logged and the keys put so far are still returned as the
        // body.
        try {
            payload.put("invoiceID", mInvoiceId);
            JSONObject jsonReqEnvelope = new JSONObject();
            jsonReqEnvelope.put("errorLanguage", "en_US");
            payload.put("requestEnvelope", jsonReqEnvelope);
            payload.put("subject", "");
            // The value is the string "false", not a JSON boolean.
            payload.put("sendCopyToMerchant", "false");
        } catch (JSONException exp) {
            Logging.e(LOG_TAG, "Exception in " + "getPayloadAsString" + " in " + LOG_TAG + ". Exception: ",
                    exp);
        }
        return payload.toString();
    }
}
