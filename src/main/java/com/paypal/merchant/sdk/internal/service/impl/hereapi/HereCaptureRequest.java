/*
 * Describes the POST that captures an authorized payment. The constructor fixes the authorization
 * id, total and final-capture flag. getURI puts that id into the capture path under the HERE API
 * base URI, after transformUrlOAuth has rewritten that base URI. getPayloadAsString sends the
 * total in the SDK's default currency.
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
 * Request class for Capture Payment for Here API
 */
public class HereCaptureRequest extends AbstractHereJsonRequest {

    private static final String LOG_TAG = HereCaptureRequest.class.getSimpleName();

    private String mTransactionId;

    private BigDecimal mTotal;

    private boolean mIsFinalCapture;

    public HereCaptureRequest(String transactionId, BigDecimal total, boolean isFinalCapture) {
        mTransactionId = transactionId;
        mTotal = total;
        mIsFinalCapture = isFinalCapture;
    }

    @Override
    public String getURI() {
        String uri = AllServers.getHereAPIBaseURI();
        uri = AllServers.Utils.transformUrlOAuth(uri);
        // The id fills the %s, so an id of ABC ends the URI in
        // /v1/payments/authorization/ABC/capture.
        return String.format(uri + "/v1/payments/authorization/%s/capture", mTransactionId);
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
            // BigDecimal.toString keeps the scale, so a total of 12.50 goes out as the string
            // "12.50". A null total throws NullPointerException here, and the JSONException
            // handler below does not catch it.
            amount.put("total", mTotal.toString());
            amount.put("currency", SDKCore.getDefaultCurrency().getCurrencyCode());
            payload.put("amount", amount);
            payload.put("is_final_capture", mIsFinalCapture);

            return payload.toString();
        } catch (JSONException e) {
            Logging.e(LOG_TAG, "Exception while getting the payload as string. Exception: ", e);
        }
        // Callers get null rather than a partial body when building the JSON fails.
        return null;
    }
}
