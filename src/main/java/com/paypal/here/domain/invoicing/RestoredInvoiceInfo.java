package com.paypal.here.domain.invoicing;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.merchant.sdk.domain.PaymentMethod;

import java.util.Date;
import java.util.List;

/**
 * A minimal container to hold details relevant for restoring a previously under/not paid invoice.
 */
public class RestoredInvoiceInfo {

    /**
     * Fields are private and assigned only by Builder.build, so any field the builder never set
     * stays null.
     */
    private InvoiceIdentity _identityInfo;
    private PaymentMethod _paymentMethod;
    private BusinessInfo _customerInfo;
    private String _merchantMemo;
    /**
     * The item list and refund history are held by reference. Later changes made through the
     * caller's list or through RefundHistory's add and remove methods show up here too.
     */
    private List<InvoiceDetails.Item> _itemList;
    private Date _invoiceDate;
    private RefundHistory _refundHistory;

    /**
     * @return The invoice identity details
     */
    public Optional<InvoiceIdentity> getInvoiceIdentity() {
        return Optional.of(_identityInfo);
    }

    /**
     * @return The last entered payment method
     */
    public Optional<PaymentMethod> getPaymentMethod() {
        return Optional.of(_paymentMethod);
    }

    /**
     * @return The last entered customer details
     */
    public Optional<BusinessInfo> getCustomerInfo() {
        return Optional.of(_customerInfo);
    }

    /**
     * @return The last invoice date
     */
    public Optional<Date> getInvoiceDate() {
        return Optional.of(_invoiceDate);
    }

    /**
     * @return The last invoice memo to the customer (from the merchant)
     */
    public Optional<String> getmerchantMemo() {
        return Optional.of(_merchantMemo);
    }

    /**
     * @return The last refund history
     */
    public Optional<RefundHistory> getRefundHistory() {
        return Optional.of(_refundHistory);
    }

    /**
     * @return The items of this invoice
     */
    public Optional<List<InvoiceDetails.Item>> getItemList() {
        return Optional.of(_itemList);
    }

    /**
     * Builder to create a new RestoredInvoiceInfo
     */
    public static class Builder {
        private InvoiceIdentity _identityInfo;
        private PaymentMethod _paymentMethod;
        private BusinessInfo _customerInfo;
        private String _merchantMemo;
        private List<InvoiceDetails.Item> _itemList;
        private Date _invoiceDate;
        private RefundHistory _refundHistory;

        /**
         * @param invoiceId - The invoice identity associated with this invoice
         * @return this builder
         */
        public Builder setIdentityInfo(InvoiceIdentity invoiceId) {
            _identityInfo = invoiceId;
            return this;
        }

        /**
         * @param paymentMethod - The payment method of the invoice
         * @return this builder
         */
        public Builder setPaymentMethod(PaymentMethod paymentMethod) {
            _paymentMethod = paymentMethod;
            return this;
        }

        /**
         * @param customerInfo - The customer details
         * @return this builder
         */
        public Builder setCustomerInfo(BusinessInfo customerInfo) {
            _customerInfo = customerInfo;
            return this;
        }

        /**
         * @param invoiceDate - The associated invoice date
         * @return this builder
         */
        public Builder setInvoiceDate(Date invoiceDate) {
            _invoiceDate = invoiceDate;
            return this;
        }

        /**
         * @param merchantMemo - The memo to the customer from the merchant
         * @return this builder
         */
        public Builder setMerchantMemo(String merchantMemo) {
            _merchantMemo = merchantMemo;
            return this;
        }

        /**
         * @param refundHistory - The refunds of the invoice
         * @return this builder
         */
        public Builder setRefundHistory(RefundHistory refundHistory) {
            _refundHistory = refundHistory;
            return this;
        }

        /**
         * Stores the given list itself, not a copy.
         */
        public Builder setInvoiceItemList(List<InvoiceDetails.Item> itemList) {
            _itemList = itemList;
            return this;
        }

        /**
         * Build a new RestoredInvoiceInfo
         *
         * @return the new RestoredInvoiceInfo
         */
        public RestoredInvoiceInfo build() {
            // Each call makes a new instance but copies references, so objects built from one
            // builder share the same identity, customer, date, list and history objects. Calling
            // build again after further setter calls does not affect objects already built.
            RestoredInvoiceInfo restoredInfo = new RestoredInvoiceInfo();

            restoredInfo._identityInfo = _identityInfo;
            restoredInfo._paymentMethod = _paymentMethod;
            restoredInfo._customerInfo = _customerInfo;
            restoredInfo._invoiceDate = _invoiceDate;
            restoredInfo._merchantMemo = _merchantMemo;
            restoredInfo._refundHistory = _refundHistory;
            restoredInfo._itemList = _itemList;

            return restoredInfo;
        }
    }
}
