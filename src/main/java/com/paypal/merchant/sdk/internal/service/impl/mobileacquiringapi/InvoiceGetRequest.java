/*
 * Builds the JSON body for a GetInvoiceDetails call. It names one invoice and sets errorLanguage
 * en_US and detailLevel ReturnAll in the requestEnvelope.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to create an object of InvoiceGetRequest which can be used for requesting information about an invoice
 */
public class InvoiceGetRequest extends AbstractJsonRequest {
    private static final String LOG_TAG = InvoiceGetRequest.class.getSimpleName();
    private final String mInvoiceId;

    public InvoiceGetRequest(final String invoiceId) {
        mInvoiceId = invoiceId;
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi("GetInvoiceDetails");
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    @Override
    public String getPayloadAsString() {
        JSONObject payload = new JSONObject();

        try {
            JSONObject jReqEnvelope = new JSONObject();
            jReqEnvelope.put("errorLanguage", "en_US");
            jReqEnvelope.put("detailLevel", "ReturnAll");
            payload.put("requestEnvelope", jReqEnvelope);
            payload.put("invoiceID", mInvoiceId);
        } catch (JSONException e) {
            // Unlike the other invoice requests here, a JSON failure is not swallowed. It is
            // logged and rethrown as ServiceError code 01020, which must be unchecked since the
            // method declares no throws.
            Logging.e(LOG_TAG, "getPayLoadAsString Exception while creating JSON. Exception: ", e);
            throw new ServiceError("01020", "Error while creating JSON.", "");
        }

        return payload.toString();
    }
}
