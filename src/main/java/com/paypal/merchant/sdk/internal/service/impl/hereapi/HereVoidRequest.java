/*
 * Builds a POST that voids a payment authorization, named by its transaction id in the URL, with a
 * JSON body holding the amount total and the default currency code.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.ServiceRequest;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class HereVoidRequest extends AbstractHereJsonRequest {
    private static final String LOG_TAG = HereVoidRequest.class.getSimpleName();
    private String mTransactionId;
    private BigDecimal mTotal;

    public HereVoidRequest(String transactionId, BigDecimal total) {
        mTransactionId = transactionId;
        mTotal = total;
    }

    @Override
    public String getURI() {
        // The base URI passes through transformUrlOAuth before the path is appended, and the
        // transaction id fills the %s placeholder.
        return String.format(AllServers.Utils.transformUrlOAuth(AllServers.getHereAPIBaseURI()) 
                            + "/v1/payments/authorization/%s/void", mTransactionId);
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return ServiceRequest.RequestMethod.POST;
    }

    @Override
    public String getPayloadAsString() {
        String result = null;

        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject amountObject = new JSONObject();
            // The total must be non-null; BigDecimal keeps its scale, so 10.50 is sent as "10.50".
            amountObject.put("total", mTotal.toString());
            // The currency is read from the SDK default when the payload is built, not when the
            // request is constructed.
            amountObject.put("currency", SDKCore.getDefaultCurrency()
                    .getCurrencyCode());
            jsonObject.put("amount", amountObject);
            result = jsonObject.toString();
        } catch (JSONException e) {
            // After a JSONException, result is still null, so no body is returned.
            Logging.e(LOG_TAG, "Exception while creating the json request. Exception:  ",
                    e);
        }

        return result;
    }
}
