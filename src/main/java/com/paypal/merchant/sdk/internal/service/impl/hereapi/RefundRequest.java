/*
 * Builds a POST that refunds a sale, named by its transaction id in the URL. The JSON body carries
 * the refund total, the default currency and the is_non_platform_transaction flag set to "yes".
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.ServiceRequest;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundRequest extends AbstractHereJsonRequest {
    private static final String LOG_TAG = RefundRequest.class.getSimpleName();
    private String mTransactionId;
    private BigDecimal mRefundAmount;

    public RefundRequest(String transactionId,  BigDecimal refundAmount) {
        mRefundAmount = refundAmount;
        mTransactionId = transactionId;
    }

    @Override
    public String getURI() {
        // Like the void request, the base URI passes through transformUrlOAuth, and the
        // transaction id fills %s.
        return String.format(AllServers.Utils.transformUrlOAuth(AllServers.getHereAPIBaseURI()) 
                            +"/v1/payments/sale/%s/refund", mTransactionId);
    }

    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return ServiceRequest.RequestMethod.POST;
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    @Override
    public String getPayloadAsString() {
        JSONObject payloadJson = new JSONObject();

        try {
            JSONObject amountJson = new JSONObject();
            // The refund amount must be non-null; a value of 5.00 is sent as "5.00".
            amountJson.put("total", mRefundAmount.toString());
            amountJson.put("currency", SDKCore.getDefaultCurrency());
            payloadJson.put("amount", amountJson);
            payloadJson.put("is_non_platform_transaction", "yes");
        } catch (JSONException e) {
            Logging.e(LOG_TAG, "Exception while creating payload for refund request. Exception: ", e);
            // Cleared so that the method returns null rather than a partly built body.
            payloadJson = null;
        }

        return payloadJson != null ? payloadJson.toString() : null;
    }
}
