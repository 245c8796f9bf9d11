package com.paypal.here.domain.shopping;

import com.paypal.merchant.sdk.domain.PaymentTerms;

import java.util.Date;

/**
 * A class to package up the information needed by the payment flow to create an invoice. This does NOT
 * include information such as products or taxes, and merely includes information most appropriate
 * for payment flow information (such as the email, due date, etc.)
 */
public class InvoicePaymentInformation {
    /**
     * The fields cannot be reassigned, but the Date is stored as passed and is still mutable.
     */
    public final PaymentTerms paymentTerms;
    public final String email;
    public final Date dueDate;

    public InvoicePaymentInformation(PaymentTerms paymentTerms, String email, Date dueDate) {
        this.paymentTerms = paymentTerms;
        this.email = email;
        this.dueDate = dueDate;
    }

    /**
     * Leaves dueDate null, so readers must treat null as "no due date".
     */
    public InvoicePaymentInformation(PaymentTerms paymentTerms, String email) {
        this.paymentTerms = paymentTerms;
        this.email = email;
        this.dueDate = null;
    }
}
