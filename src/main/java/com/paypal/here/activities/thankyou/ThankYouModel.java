/*
 * Bindable state of the post-transaction screen; each field is a named Property owned by this
 * model, filled partly from the intent and partly by the presenter.
 */
package com.paypal.here.activities.thankyou;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;

/**
 * The model for the ThankYou MVP.
 */
public class ThankYouModel  extends BindingModel {
    /**
     * Starts from the intent's "receiptsent" extra; the presenter forces it false for
     * invoice-method sales.
     */
    public final Property<Boolean> receiptSent = new Property<Boolean>(
            "RECEIPT_SENT", this);

    /**
     * Mirrors whether the printing service reports a cash register.
     */
    public final Property<Boolean> cashDrawerEnabled = new Property<Boolean>(
            "CASH_DRAWER_ENABLED", this);

    /**
     * True only when the invoice id was created on the server.
     */
    public final Property<Boolean> customerInfoEnabled = new Property<Boolean>(
            "CUSTOMER_INFO_ENABLED", this);

    public final Property<Boolean> isInvoiceTxn = new Property<Boolean>(
            "INVOICE_TXN", this);

    /**
     * Read by the presenter for refunds to derive the cancelled state.
     */
    public final Property<Boolean> isTransactionSuccess = new Property<Boolean>(
            "IS_SUCCESS", this);

    public final Property<String> transactionType = new Property<String>(
            "TRANSACTION_TYPE", this);

    public final Property<Boolean> isCancelledTxn = new Property<Boolean>(
            "IS_CANCELLED", this);

    public final Property<Boolean> isDeclinedTxn = new Property<Boolean>(
            "IS_DECLINED", this);

    public final Property<String> invoiceID = new Property<String>(
            "INVOICE_ID", this);
}
