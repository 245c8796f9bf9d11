/*
 * Builds a POST asking the server to send a receipt to an email address or a phone number. Each
 * constructor sets either the transaction record or the invoice, and both getURI and
 * getPayloadAsString branch on whether the record is null. The URL carries a transaction id only
 * for a record that has one. The body holds the invoice id, the recipient, an optional transaction
 * type, and the buyer's receipt customer id and preference token.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.domain.BuyerInfo;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.TransactionRecord;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.networking.ServiceRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SendReceiptRequest extends AbstractHereJsonRequest {
    private static final String LOG_TAG = SendReceiptRequest.class.getSimpleName();
    /**
     * Picks the key the recipient goes under: "email" when true, "phoneNumber" when false.
     */
    private boolean mIsEmail;
    private String mSendTo;
    private String mTransactionType;
    private TransactionRecord mRecord;
    private Invoice mInvoice;

    public SendReceiptRequest(TransactionRecord record, String sendTo, 
                        boolean isEmail, String transactionType) {
        mIsEmail = isEmail;
        mRecord = record;
        mSendTo = sendTo;
        mTransactionType = transactionType;

    }

    public SendReceiptRequest(Invoice invoice, String sendTo, 
                        boolean isEmail, String transactionType) {
        mIsEmail = isEmail;
        mInvoice = invoice;
        mSendTo = sendTo;
        mTransactionType = transactionType;
    }

    public String getURI() {
        String uri = AllServers.getHereAPIBaseURI() + "/webapps/hereapi/merchant/v1/payment/";
        if (mRecord != null) {
            // Prefers the transaction handle over the transaction id: an empty handle and an id of
            // "ABC" give ".../payment/ABC/sendReceipt".
            String transactionId = StringUtil.isNotEmpty(mRecord.getTransactionHandle())
                    ? mRecord.getTransactionHandle() : mRecord.getTransactionId();
            if (StringUtil.isNotEmpty(transactionId)) {
                return String.format(uri + "%s/sendReceipt", transactionId);
            }

        }
        // Used for invoice-based requests and for records that have neither a handle nor an id.
        return uri + "sendReceipt";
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
        JSONObject jsonObject = new JSONObject();

        try {
            // With no record, the invoice must be non-null, since its id is read directly.
            jsonObject.put("invoiceId", mRecord != null ? mRecord.getPayPalInvoiceId()
                    : mInvoice.getId());
            if (mIsEmail) {
                jsonObject.put("email", mSendTo);
            } else {
                jsonObject.put("phoneNumber", mSendTo);
            }
            // The transaction type is left out when it is null or empty.
            if (StringUtil.isNotEmpty(mTransactionType)) {
                jsonObject.put("transactionType", mTransactionType);
            }

            // Both default to "", so the two keys are always sent, even when there is no buyer
            // info.
            String receiptCustomerId = "", receiptPrefToken = "";
            Invoice transactionInvoice;
            if (mRecord != null) {
                transactionInvoice = mRecord.getInvoice();
            } else {
                transactionInvoice = mInvoice;
            }
            // A record's own invoice, or its buyer info, may be null; the empty defaults are kept
            // in that case.
            if (transactionInvoice != null) {
                BuyerInfo buyerInfo = transactionInvoice.getBuyerInfo();
                if (buyerInfo != null) {
                    if (buyerInfo.getReceiptCustomerId() != null) {
                        receiptCustomerId = transactionInvoice.getBuyerInfo().
                                getReceiptCustomerId();
                    }

                    if (buyerInfo.getReceiptPreferenceToken() != null) {
                        receiptPrefToken = transactionInvoice.getBuyerInfo()
                                .getReceiptPreferenceToken();
                    }
                }
            }

            // Example: buyer info with customer id "c1" and no token sends customerId "c1" and
            // receiptPreferenceToken "".
            jsonObject.put("customerId", receiptCustomerId);
            jsonObject.put("receiptPreferenceToken", receiptPrefToken);
        } catch (JSONException e) {
            Logging.e(LOG_TAG, "Exception while constructing request. Exception: ",
                    e);
            // Nulled so that the caller gets null rather than a partial body.
            jsonObject=null;
        }

        return jsonObject!=null ? jsonObject.toString() : null;
    }
}
