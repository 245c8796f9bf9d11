/*
 * Marks the invoice search as succeeded or failed without reading the response body, so no
 * invoices are taken from it.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONObject;

/***********************************************************************************************************************
 * Response for an invoice search; the returned JSON is not parsed.
 **********************************************************************************************************************/
public class InvoiceSearchResponse  extends AbstractJsonResponse {

    /*******************************************************************************************************************
     * {@inheritDoc}
     ******************************************************************************************************************/
    @Override
    public void onSuccess(JSONObject json) {
        // The JSON argument is ignored; any successful call counts as success whatever it
        // contains.
        isSuccess = true;

    }

    /*******************************************************************************************************************
     * {@inheritDoc}
     ******************************************************************************************************************/
    @Override
    public void onFailure(ServiceNetworkResponse netResponse) {
        // Failure adds no error of its own and only clears the flag.
        isSuccess = false;
    }
}
