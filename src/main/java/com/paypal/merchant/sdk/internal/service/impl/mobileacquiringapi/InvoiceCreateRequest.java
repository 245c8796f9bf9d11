/*
 * Builds the JSON body for a CreateInvoice call. The invoice's own JSON string is parsed into an
 * object under "invoice", and a requestEnvelope asks for en_US errors.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceCreateRequest extends AbstractJsonRequest {

    private static final String LOG_TAG = InvoiceCreateRequest.class.getSimpleName();
    private InvoiceImpl mInvoice;

    public InvoiceCreateRequest(InvoiceImpl invoice) {
        mInvoice = invoice;
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi("CreateInvoice");
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    @Override
    public String getPayloadAsString() {
        JSONObject payload = new JSONObject();
        try {
            // If getAsJSON does not return valid JSON, the exception also skips the envelope, so
            // the body returned is "{}".
            payload.put("invoice", new JSONObject(mInvoice.getAsJSON()));

            JSONObject jsonReqEnvelope = new JSONObject().put("errorLanguage", "en_US");
            payload.put("requestEnvelope", jsonReqEnvelope);

        } catch (JSONException exp) {
            Logging.e(LOG_TAG, "Exception in " + "getPayloadAsString" + " in " + LOG_TAG + ". Exception: ",
                    exp);
        }
        return payload.toString();
    }
}
