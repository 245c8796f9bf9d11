/*
 * Describes the POST that refunds a captured payment. The constructor takes the capture id and the
 * amount to refund. getURI puts the id into the refund path under the HERE API base URI, after
 * transformUrlOAuth has rewritten that base URI. getPayloadAsString sends that amount with the
 * SDK's default currency.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.ServiceRequest;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request class for HERE capturedRefund API.
 * <p/>
 * Non-synchronous refunds.
 */
public class HereCapturedRefundRequest extends AbstractHereJsonRequest {

    private static final String LOG_TAG = HereCapturedRefundRequest.class.getSimpleName();

    private String mCaptureId;

    private BigDecimal mTotal;

    public HereCapturedRefundRequest(String captureId, BigDecimal total) {
        mCaptureId = captureId;
        mTotal = total;
    }

    @Override
    public String getURI() {
        String uri = AllServers.getHereAPIBaseURI();
        uri = AllServers.Utils.transformUrlOAuth(uri);
        return String.format(uri + "/v1/payments/capture/%s/refund", mCaptureId);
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
        JSONObject payload = null;
        try {
            payload = new JSONObject();
            JSONObject amount = new JSONObject();
            // The total is sent as a string from BigDecimal.toString, so 5.00 becomes "5.00".
            // Unlike the capture request, the body has no is_final_capture field.
            amount.put("total", mTotal.toString());
            amount.put("currency", SDKCore.getDefaultCurrency().getCurrencyCode());
            payload.put("amount", amount);

            return payload.toString();
        } catch (JSONException e) {
            Logging.e(LOG_TAG, "Exception while getting the payload as string. Exception: ", e);
        }
        // Null comes back only when building the JSON throws.
        return null;
    }
}
