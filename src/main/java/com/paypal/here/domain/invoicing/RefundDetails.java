package com.paypal.here.domain.invoicing;

import android.os.Bundle;

import java.io.Serializable;
import java.util.Date;

/**
 * Contain the basic information associated with a customer refund.
 */
public class RefundDetails implements Serializable {
    /**
     * Serializable so an instance can travel inside a Bundle through Converter. Every field type
     * here is itself serializable.
     */
    private String _currencyCode;
    private String _transactionId;
    private String _note;
    private RefundType _refundType;
    private String _amount;
    private Date _date;

    /**
     * Create a new {@link RefundDetails}
     *
     * @param currencyCode to get this refund at
     * @param transactionId the original transaction id being refunded
     * @param date the date of the refund
     * @param amount the amount to refund
     * @param refundNote a note for the refund
     */
    public RefundDetails(String currencyCode, String transactionId, Date date, String amount,
            String refundNote) {
        _currencyCode = currencyCode;
        _transactionId = transactionId;
        _note = refundNote;
        // Every instance built here is marked Partial; no argument selects another type.
        _refundType = RefundType.Partial;
        _date = date;
        // The amount is kept as a string. RefundHistory parses it with BigDecimal, so it must be a
        // plain decimal number.
        _amount = amount;
    }

    /**
     * The associated transaction id of the refund
     *
     * @return transactionId
     */
    public String getTransactionId() {
        return _transactionId;
    }

    /**
     * Currency code
     *
     * @return currency code
     */
    public String getCurrencyCode() {
        return _currencyCode;
    }

    /**
     * The refund note
     *
     * @return refund note
     */
    public String getNote() {
        return _note;
    }

    /**
     * The refund type
     *
     * @return RefundType
     */
    public RefundType getRefundType() {
        return _refundType;
    }

    /**
     * The refund amount
     *
     * @return refund amount
     */
    public String getAmount() {
        return _amount;
    }

    /**
     * The refund date
     *
     * @return refund date
     */
    public Date getDate() {
        return _date;
    }

    /**
     * RefundDetails converter
     */
    public static class Converter {
        public static Bundle toBundle(RefundDetails rDetails) {
            Bundle data = new Bundle();

            // The class name is the bundle key, and fromBundle reads the same key, so both must
            // keep using it.
            data.putSerializable(RefundDetails.class.getName(), rDetails);

            return data;
        }

        public static RefundDetails fromBundle(Bundle bundle) {
            // Gives null when the bundle holds no entry under this key.
            RefundDetails refundDetails = (RefundDetails)bundle
                    .getSerializable(RefundDetails.class.getName());

            return refundDetails;
        }
    }
}
