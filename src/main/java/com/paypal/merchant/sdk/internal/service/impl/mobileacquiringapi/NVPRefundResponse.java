package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.impl.AbstractNVPResponse;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.networking.domain.ServiceNetworkResponse;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * Response received for an NVP refund request.
 */
public class NVPRefundResponse extends AbstractNVPResponse {

    /**
     * Charset name passed to URLDecoder for each amount field.
     */
    private static final String URL_ENCODING = "UTF-8";

    /**
     * Logging tag
     */
    private static final String LOG_TAG = NVPRefundResponse.class.getSimpleName();

    /**
     * Transaction Id received in refund response
     */
    private String mRefundTransactionId;
    /**
     * Total amount refunded by merchant.
     */
    private BigDecimal mTotalRefundedAmount;
    /**
     * Refunded fee amount.
     */
    private BigDecimal mFeeRefundAmount;
    /**
     * Amount refunded to customer
     */
    private BigDecimal mNetRefundedAmount;
    /**
     * CorrelationId to help PayPal support team
     */
    private String mCorrelationId;
    

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSuccess(JSONObject nvpJsonResponse) {
        // With a null response every field stays unset, but the request is still marked successful
        // below.
        if (nvpJsonResponse != null) {
            
            /* Retrieve the refund transaction id */
            mRefundTransactionId = nvpJsonResponse.optString("REFUNDTRANSACTIONID");
            /* Retrieve the API version */
            String mVersion = nvpJsonResponse.optString("VERSION");
            /* Retrieve the correlationID for Pay Pal support team */
            mCorrelationId = nvpJsonResponse.optString("CORRELATIONID");
            /* Retrieve the currency code */
            String mCurrencyCode = nvpJsonResponse.optString("CURRENCYCODE");
            
            // optString yields "" for a missing key, and decoding "" gives "". So an absent amount
            // becomes BigDecimal.ZERO rather than null, and each amount getter-side value is never
            // null once this block completes.
            try {
                    /* Retrieve the refund total amount */
                    String totalRefundedAmount = URLDecoder.decode(nvpJsonResponse.optString("TOTALREFUNDEDAMOUNT"), URL_ENCODING);
                    // An encoded value such as "12%2E50" decodes to "12.50" before parsing; the
                    // value must decode to a plain decimal or the BigDecimal constructor throws.
                    if (StringUtil.isNotEmpty(totalRefundedAmount)) {
                        mTotalRefundedAmount = new BigDecimal(totalRefundedAmount);
                    } else {
                        mTotalRefundedAmount = BigDecimal.ZERO;
                    }
                    /* Retrieve the Fee Refund Amount */
                    String feeRefundAmount = URLDecoder.decode(nvpJsonResponse.optString("FEEREFUNDAMT"), URL_ENCODING);
                    if (StringUtil.isNotEmpty(feeRefundAmount)) {
                        mFeeRefundAmount = new BigDecimal(feeRefundAmount);
                    } else {
                        mFeeRefundAmount = BigDecimal.ZERO;
                    }
                    /* Retrieve the Net Refund Amount */
                    String netRefundAmount = URLDecoder.decode(nvpJsonResponse.optString("NETREFUNDAMT"), URL_ENCODING);
                    if (StringUtil.isNotEmpty(netRefundAmount)) {
                        mNetRefundedAmount = new BigDecimal(netRefundAmount);
                    } else {
                        mNetRefundedAmount = BigDecimal.ZERO;
                    }
                    
            } catch (UnsupportedEncodingException e) {
                // A decoding failure is logged and the remaining amounts keep their earlier
                // values; success is still set below.
                Logging.e(LOG_TAG, "Exception while decoding value. Exception: ", e);
            }
        }
        // Success is set regardless of the null check or decoding outcome above.
        isSuccess = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFailure(ServiceNetworkResponse response) {
        isSuccess = false;
    }

    /**
     * Gets the refund transaction id.
     */
    public String getTransactionIdForRefund() {
        return mRefundTransactionId;
    }
}
