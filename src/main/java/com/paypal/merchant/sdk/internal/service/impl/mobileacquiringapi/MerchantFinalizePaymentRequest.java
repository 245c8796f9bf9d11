/*
 * Builds the JSON body for MerchantFinalizePayment. The invoice id and transaction handle are
 * always put, action only when non-null, and responseCode, signature and emvData each only when
 * non-empty. This lets one class serve both the signature finalize and the EMV finalize. It asks
 * for no retries.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finalizes a taken payment with its signature, or with the EMV data and response code of a chip
 * payment.
 */
public class MerchantFinalizePaymentRequest extends AbstractJsonRequest {

    private static final String LOG_TAG = MerchantFinalizePaymentRequest.class.getSimpleName();

    private String mInvoiceId;
    private String mTxnIdentifier;
    private String mAction;
    private String mRespCode;
    private String mSignature;
    private String mEmv;

    /**
     * Delegates with a null emv, so emvData is left out of the payload.
     */
    public MerchantFinalizePaymentRequest(String invoiceId, String txnIdentifier, String action, String responseCode,
            String signature) {
        this(invoiceId, txnIdentifier, action, responseCode, signature, null);
    }

    public MerchantFinalizePaymentRequest(String invoiceId, String txnIdentifier, String action, String responseCode,
            String signature, String emv) {
        mInvoiceId = invoiceId;
        mTxnIdentifier = txnIdentifier;
        mAction = action;
        mRespCode = responseCode;
        mSignature = signature;
        mEmv = emv;
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi("MerchantFinalizePayment");
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    /**
     * Returns zero, so this request asks for no retries.
     */
    @Override
    public int getMaxRetries() {
        return 0;
    }

    @Override
    public String getPayloadAsString() {
        JSONObject payload = new JSONObject();
        try {
            // org.json removes a key put with null, so a null invoice id or handle is simply
            // absent from the payload.
            payload.put("invoiceId", mInvoiceId);
            payload.put("txnHandle", mTxnIdentifier);
            payload.putOpt("action", mAction);
            // Empty strings count the same as null here. A card finalize with signature S, no
            // response code and no emv sends invoiceId, txnHandle, signature and requestEnvelope,
            // plus action if it is set.
            if (StringUtil.isNotEmpty(mRespCode)) {
                payload.put("responseCode", mRespCode);
            }
            if (StringUtil.isNotEmpty(mSignature)) {
                payload.put("signature", mSignature);
            }
            if (StringUtil.isNotEmpty(mEmv)) {
                payload.put("emvData", mEmv);
            }
            payload.put("requestEnvelope", new JSONObject().put("errorLanguage", "en_US"));
        } catch (JSONException e) {
            Logging.e(LOG_TAG, "Exception in getPayloadAsString of MerchantFinalizePaymentRequest. Exception: ", e);
        }
        return payload.toString();
    }
}
