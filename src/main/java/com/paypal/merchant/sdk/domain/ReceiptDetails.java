/*
 * Carries the details printed on a receipt: transaction handle, total, date, locale, country code
 * and transaction type. Instances are made only through the nested Builder, which collects values
 * through chained setters and copies them into a new object in build. The second Builder
 * constructor starts from an existing receipt, so a changed copy can be built.
 */
package com.paypal.merchant.sdk.domain;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;

public class ReceiptDetails {
    public enum TransactionType {
        SALE("SALE"),
        DECLINE("DECLINE"),
        REFUND("REFUND"),
        VOID("VOID"),
        /**
         * The partial refund type uses the name "PARTIAL" rather than its constant name.
         */
        REFUND_PARTIAL("PARTIAL");

        String name;
        TransactionType(String nm) {
            name = nm;
        }

        public String getName() { return name; }
    }

    private String _transactionHandle;
    private BigDecimal _total;
    private Date _date;
    private Locale _locale;
    private String _countryCode;
    private TransactionType _type;

    private ReceiptDetails() {}

    // getters
    public String getCountryCode(){ return _countryCode; }

    /**
     * Joins language and country with an underscore, so a locale of English and US gives "en_US".
     * A locale without a country gives "en_", and an unset locale throws NullPointerException.
     */
    public String getLocale() {
        StringBuilder locale = new StringBuilder();
        String country = _locale.getCountry();
        locale.append(_locale.getLanguage())
                .append("_")
                .append(country);
        return locale.toString();
    }

    public TransactionType getTransactionType() {return _type;}

    public String getTransactionHandle() {
        return _transactionHandle;
    }

    /**
     * Returns the total set through setRefundTotal, whatever the transaction type.
     */
    public BigDecimal getRefundTotal() {
        return _total;
    }

    public Date getDate() {
        return _date;
    }

    public static class Builder {
        private String _transactionHandle;
        private BigDecimal _total;
        private Date _date;
        private Locale _locale;
        private TransactionType _type;
        private String _countryCode;

        public Builder() { }

        /**
         * Copies every field of the given receipt, so it can be rebuilt with some values changed.
         */
        public Builder(ReceiptDetails details) {
            // Field values are copied as references, so the same Date object is shared by the old
            // receipt and the builder.
            _transactionHandle = details._transactionHandle;
            _total = details._total;
            _date = details._date;
            _locale = details._locale;
            _type = details._type;
            _countryCode = details._countryCode;
        }

        public Builder setTransactionType(TransactionType type) {
            _type = type;
            return this;
        }

        public Builder setTransactionHandle(String transactionHandle) {
            _transactionHandle = transactionHandle;
            return this;
        }

        public Builder setRefundTotal(BigDecimal total) {
            _total = total;
            return this;
        }

        public Builder setDate(Date date) {
            _date = date;
            return this;
        }

        public Builder setLocale(Locale locale) {
            _locale = locale;
            return this;
        }

        /**
         * No field is checked or required, so anything never set stays null. Each call makes a new
         * object, so one builder can produce several receipts.
         */
        public ReceiptDetails build() {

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
            _countryCode = countryCode;
            return this;
        }
    }
}
