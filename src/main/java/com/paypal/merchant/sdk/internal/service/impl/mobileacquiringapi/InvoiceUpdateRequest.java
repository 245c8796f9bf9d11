/*
 * Turns an InvoiceImpl into either a create call or an update call, depending on its id. When the
 * id matches the server id pattern, getURI, getVerb and getPayloadAsString all choose the update
 * form, and the payload includes that id. Otherwise they choose the create form and send the
 * invoice alone. All three apply the same test to the invoice's current id, so they agree as long
 * as the id does not change between calls.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/***********************************************************************************************************************
 * Request that creates an invoice, or updates it when it already has a server-assigned id.
 **********************************************************************************************************************/
public class InvoiceUpdateRequest extends AbstractJsonRequest {

    private static final String LOG_TAG = InvoiceUpdateRequest.class.getSimpleName();

    /**
     * Five groups of four uppercase letters or digits joined by hyphens, for example
     * A1B2-C3D4-E5F6-G7H8-J9K0; lowercase letters or other group lengths do not match.
     */
    private static final Pattern INVOICE_ID_PATTERN =
            Pattern.compile("^[A-Z0-9]{4}-[A-Z0-9]{4}-[A-Z0-9]{4}-[A-Z0-9]{4}-[A-Z0-9]{4}$");

    private InvoiceImpl mInvoice;

    /*******************************************************************************************************************
     * Creates an invoice publisher for a basic Invoice.
     *
     * @param invoice The invoice instance that needs to be sent.
     ******************************************************************************************************************/
    public InvoiceUpdateRequest(InvoiceImpl invoice) {
        mInvoice = invoice;
    }

    /*******************************************************************************************************************
     * {@inheritDoc}
     ******************************************************************************************************************/
    @Override
    public String getURI() {
        // Any id that fails the pattern leads to CreateInvoice.
        if (mInvoice.getId() != null && isCreatedOnServer(mInvoice.getId())) {
            return AllServers.getUrlForApi("UpdateInvoice");
        } else {
            return AllServers.getUrlForApi("CreateInvoice");
        }
    }

    /*******************************************************************************************************************
     * {@inheritDoc}
     ******************************************************************************************************************/
    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    /**
     * Returns the same name that getURI passes to AllServers, chosen by the same test.
     */
    public String getVerb() {
        String verb;
        if (mInvoice.getId() != null && isCreatedOnServer(mInvoice.getId())) {
            verb = "UpdateInvoice";
        }
        else {
            verb = "CreateInvoice";
        }
        return verb;
    }

    /*******************************************************************************************************************
     * {@inheritDoc}
     ******************************************************************************************************************/
    @Override
    public String getPayloadAsString() {
        JSONObject payload = new JSONObject();
        try {

            // getAsJSON returns a string that is parsed back into a JSONObject; if it is not valid
            // JSON, the JSONException is caught below and the returned payload is an empty object,
            // {}.
            JSONObject invoice = new JSONObject(mInvoice.getAsJSON());

            // invoiceID is included only for an update; a create request carries just the invoice
            // and the envelope.
            if (mInvoice.getId() != null && isCreatedOnServer(mInvoice.getId())) {
                payload.put("invoiceID", mInvoice.getId());
            }
            payload.put("invoice", invoice);
            JSONObject requestEnvelope = new JSONObject().put("errorLanguage", "en_US");

            payload.put("requestEnvelope", requestEnvelope);
        } catch (JSONException e) {
            Logging.e(LOG_TAG, "Exception in getPayloadAsString of InvoiceUpdateRequest. Exception: ", e);
        }
        return payload.toString();
    }

    private boolean isCreatedOnServer (String invoiceId) {
       // Returns false for an empty id without running the matcher; otherwise the whole id must
       // match the pattern.
       return StringUtil.isEmpty(invoiceId) ? false : INVOICE_ID_PATTERN.matcher(invoiceId).matches();
    }
}
