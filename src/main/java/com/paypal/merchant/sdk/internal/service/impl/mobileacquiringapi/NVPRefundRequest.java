/*
 * Describes a refund call as a GET request whose parameters all travel in the URL query string.
 * The constructor records the transaction and an optional amount, and getURI turns them into
 * METHOD, VERSION, AUTHTOKEN, REFUNDTYPE and TRANSACTIONID, plus AMT and CURRENCYCODE for a
 * nonzero amount. No body is sent, so getPayloadAsString returns null.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.domain.credentials.Credentials;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.AbstractHereJsonRequest;
import com.paypal.networking.ServiceRequest;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Refund can be called by a merchant with full or partial amount. If amount not mentioned, it is
 * treated as full refund.
 */
public class NVPRefundRequest extends AbstractHereJsonRequest {

    private static final String LOG_TAG = NVPRefundRequest.class.getSimpleName();

    /**
     * Fixed at construction: true exactly when no amount was given, and it alone decides
     * REFUNDTYPE.
     */
    private boolean mIsFull = false;
    private String mTransactionId = null;
    private BigDecimal mAmountOrNull = null;

    /**
     * Constructor takes in transactionId and amount. amount is either null if full
     * refund, else partial refund.
     */
    public NVPRefundRequest(String transactionId, BigDecimal amountOrNull) {
        mIsFull = (amountOrNull == null);
        mAmountOrNull = amountOrNull;
        mTransactionId = transactionId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPayloadAsString() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, String> getHeaderValues() {
        Map<String, String> headerParams = new HashMap<String, String>();
        headerParams.put("X-PAYPAL-REQUEST-SOURCE", AllServers.getRequestSource());
        headerParams.put("User-Agent", AllServers.getUserAgent());
        return headerParams;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMaxNetworkTimeout() {
        return 60000;
    }

    /**
     * Merchant can refund by passing this request.
     */
    @Override
    public String getURI() {

        String refundUrl = AllServers.Utils.transformUrlSession(AllServers.getUrlForApi("NVPRefund"));
        StringBuilder url = new StringBuilder();
        url.append(refundUrl).append("?");
        url.append("METHOD" + "=").append("RefundTransaction").append("&");
        url.append("VERSION" + "=").append("82.0").append("&");
        // Credentials are looked up on every call, so the token in the URL is whatever SDKCore
        // holds when the URI is built, not when the request was constructed.
        Credentials creds = SDKCore.getCredentials();
        url.append("AUTHTOKEN" + "=").append(creds.getToken()).append("&");
        url.append("REFUNDTYPE" + "=").append(mIsFull ? "Full" : "Partial").append("&");
        url.append("TRANSACTIONID" + "=").append(mTransactionId);
        // BigDecimal.equals also compares scale, so only a zero of scale 0 leaves out AMT and
        // CURRENCYCODE, while new BigDecimal("0.00") is sent as AMT=0.00. A full refund never
        // carries an amount.
        if (mAmountOrNull != null && (!mAmountOrNull.equals(BigDecimal.ZERO))) {
            url.append("&");
            url.append("AMT" + "=").append(mAmountOrNull.toString()).append("&");

            url.append("CURRENCYCODE" + "=").append(SDKCore.getDefaultCurrency().getCurrencyCode());
        }
        // For transaction T1 and amount 5.50 the result ends with
        // REFUNDTYPE=Partial&TRANSACTIONID=T1&AMT=5.50&CURRENCYCODE= followed by the default
        // currency code. With a null amount it ends at TRANSACTIONID=T1.
        return url.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return ServiceRequest.RequestMethod.GET;
    }

}
