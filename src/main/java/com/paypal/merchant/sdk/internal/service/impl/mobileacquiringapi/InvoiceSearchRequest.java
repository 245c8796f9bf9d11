/*
 * Builds the JSON body for the SearchInvoices call from a merchant email, a page number, a page
 * size and an optional list of statuses. The constructor only stores these values.
 * getPayloadAsString assembles them on each call, while getURI and getLoggingName supply the
 * endpoint and the log tag.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***********************************************************************************************************************
 * Request for searching a merchant's invoices page by page, optionally filtered by status.
 **********************************************************************************************************************/
public class InvoiceSearchRequest extends AbstractJsonRequest {

    /**
     * Used both as the logging name and as the tag for payload errors.
     */
    private static final String LOG_TAG = InvoiceSearchRequest.class.getSimpleName();

    private final String _merchantEmail;
    private final int _pageNum;
    private final int _pageSize;
    /**
     * Null means the payload carries no status filter.
     */
    private List<Invoice.Status> _invoiceStatusList;
    /*******************************************************************************************************************
     * Creates an invoice publisher used for searching invoices using merchant email and page.
     *
     * @param merchantEmail The merchant's PayPal email.
     * @param pageNum The requested page.
     * @param pageSize The page size that is searched.
     * @param invoiceStatusList The statuses to filter by, or null for no filter.
     ******************************************************************************************************************/
    public InvoiceSearchRequest(String merchantEmail, int pageNum, int pageSize, List<Invoice.Status> invoiceStatusList) {
        _merchantEmail = merchantEmail;
        _pageNum = pageNum;
        _pageSize = pageSize;
        _invoiceStatusList = invoiceStatusList;
    }

    /*******************************************************************************************************************
     * {@inheritDoc}
     ******************************************************************************************************************/
    @Override
    public String getURI() {
        return AllServers.getUrlForApi("SearchInvoices");
    }

    /*******************************************************************************************************************
     * {@inheritDoc}
     ******************************************************************************************************************/
    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    /*******************************************************************************************************************
     * {@inheritDoc}
     ******************************************************************************************************************/
    @Override
    public String getPayloadAsString() {
        JSONObject payload = new JSONObject();
        try {

            JSONObject invoiceParameters = new JSONObject();
            // With a null list, "parameters" is sent as an empty object; an empty, non-null list
            // sends "status" as an empty array.
            if (_invoiceStatusList != null) {
                JSONArray invoiceStatusArray = new JSONArray();
                for (Invoice.Status status : _invoiceStatusList) {
                    // Each status contributes the string from getName, in list order; duplicates
                    // are sent as given.
                    invoiceStatusArray.put(status.getName());
                }
                invoiceParameters.put("status", invoiceStatusArray);
            }

            payload.put("merchantEmail", _merchantEmail);
            // Page values are sent as strings, so pageNum 2 and pageSize 20 become "2" and "20".
            payload.put("page", String.valueOf(_pageNum));
            payload.put("pageSize", String.valueOf(_pageSize));
            // JSONObject.put returns the same object, which lets the envelope be built and filled
            // in one expression.
            JSONObject requestEnvelope = new JSONObject().put("errorLanguage", "en_US");
            payload.put("requestEnvelope", requestEnvelope);
            payload.put("parameters", invoiceParameters);
        } catch (JSONException e) {
            // On a JSONException the payload built so far is still returned below, so the body can
            // lack later keys.
            Logging.e(LOG_TAG, "Exception in getPayloadAsString of InvoiceSearchRequest. Exception: ", e);
        }
        return payload.toString();
    }

}
