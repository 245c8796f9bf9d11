package com.paypal.here.domain.invoicing;

import com.paypal.android.base.commons.lang.Optional;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;

/**
 * This class represents the receipt detail.
 */
public class ReceiptDetails {

    /**
     * Enum detailing the transaction type when building a receipt.
     */
    public static enum TransactionType {
        /**
         * The string passed in is what getName returns, so REFUND_PARTIAL reports "PARTIAL" rather
         * than its constant name.
         */
        SALE("SALE"), DECLINE("DECLINE"), REFUND("REFUND"), VOID("VOID"), REFUND_PARTIAL("PARTIAL");

        String name;

        private TransactionType(String name) {
            this.name = name;
        }

        /**
         * @return The name associated with the transaction type.
         */
        public String getName() {
            return this.name;
        }

    };

    private BigDecimal _total;
    private TransactionType _type;
    private Date _date;
    private String _transactionHandle;
    private Locale _locale;
    private String _countryCode;

    /**
     * Interface to build {@link ReceiptDetails}.
     */
    public static class Builder {

        private BigDecimal _total;
        private TransactionType _type;
        private String _transactionHandle;
        private Date _date;
        private Locale _locale;
        private String _countryCode;

        public Builder() {
        }

        /**
         * @param receiptDetails to initialize the new builder from
         */
        public Builder(ReceiptDetails receiptDetails) {
            // Every field is carried over, so a receipt can be rebuilt with some values changed.
            _transactionHandle = receiptDetails._transactionHandle;
            _total = receiptDetails._total;
            _date = receiptDetails._date;
            _type = receiptDetails._type;
            _locale = receiptDetails._locale;
            _countryCode = receiptDetails._countryCode;
        }

        /**
         * @param type of the transaction
         * @return this
         */
        public Builder setTransactionType(TransactionType type) {
            _type = type;
            return this;
        }

        /**
         * @param transactionHandle for the transaction
         * @return this
         */
        public Builder setTransactionHandle(String transactionHandle) {
            _transactionHandle = transactionHandle;
            return this;
        }

        /**
         * @param total of the transaction
         * @return this
         */
        public Builder setRefundTotal(BigDecimal total) {
            _total = total;
            return this;
        }

        /**
         * @param date of the transaction
         * @return this
         */
        public Builder setDate(Date date) {
            _date = date;
            return this;
        }

        /**
         * @param locale - The the active locale of the user.
         * @return this
         */
        public Builder setLocale(Locale locale) {
            _locale = locale;
            return this;
        }

        /**
         * @return a new {@link ReceiptDetails}
         */
        public ReceiptDetails build() {
            // Values are copied by reference, so the built object shares the same Date and
            // BigDecimal instances the builder holds.
            ReceiptDetails details = new ReceiptDetails();

            details._date = _date;
            details._transactionHandle = _transactionHandle;
            details._type = _type;
            details._total = _total;
            details._locale = _locale;
            details._countryCode = _countryCode;
            
            return details;
        }

        public Builder setCountryCode(String countryCode) {
            this._countryCode = countryCode;
            return this;
        }
    }

    private ReceiptDetails() {
    }

    public String getCountryCode() {
        return _countryCode;
    }

    /**
     * Requires a locale to have been set, since _locale is dereferenced. Example: language "en"
     * and country "US" give "en_US"; a locale with no country gives "en_".
     */
    public String getLocale() {
        StringBuilder sb = new StringBuilder();
        String country = _locale.getCountry();
        sb.append(_locale.getLanguage()).append("_").append(country);
        return sb.toString();
    }

    /**
     * @return the type of transaction
     */
    public Optional<TransactionType> getTransactionType() {
        return Optional.of(_type);
    }

    /**
     * @return the returned transaction handle for the transaction
     */
    public Optional<String> getTransactionHandle() {
        return Optional.of(_transactionHandle);
    }

    /**
     * @return the total of the transaction
     */
    public Optional<BigDecimal> getRefundTotal() {
        return Optional.of(_total);
    }

    /**
     * @return the Date of the transaction
     */
    public Optional<Date> getDate() {
        return Optional.of(_date);
    }
}
