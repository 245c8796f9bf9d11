/*
 * Declares the payment calls of the SDK. Every method except getCardPaymentPayload returns nothing
 * and delivers its result through a ServiceCallback, most often a TransactionRecord. The card,
 * check-in and pay-code takers accept an isAuthPayment flag, while the cash and check takers do
 * not. A TransactionRecord is also the input of the finalize, capture, void, refund-captured and
 * one receipt call.
 */
package com.paypal.merchant.sdk.internal.service;

import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.PayCode;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.domain.TransactionRecord;
import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;

import java.math.BigDecimal;

/**
 * The payment calls of the SDK: taking, finalizing, capturing, voiding and refunding payments,
 * and sending receipts.
 */
public interface PaymentService {

    void takePaymentWithCard(InvoiceImpl invoice, SecureCreditCard card, ServiceCallback<TransactionRecord> callback,
            boolean isAuthPayment);

    void takePaymentWithCheckinId(InvoiceImpl invoice, String checkinId, ServiceCallback<TransactionRecord> callback,
            boolean isAuthPayment);

    void takePaymentWithPayCode(InvoiceImpl invoice, PayCode payCode, ServiceCallback<TransactionRecord> callback,
            boolean isAuthPayment);

    /**
     * Cash and check payments take only the invoice and no isAuthPayment flag; their refunds go
     * through doCashOrCheckRefund by invoice id.
     */
    void takePaymentWithCash(InvoiceImpl invoice, ServiceCallback<TransactionRecord> callback);

    void takePaymentWithCheck(InvoiceImpl invoice, ServiceCallback<TransactionRecord> callback);

    void doMerchantCheckRefundEligibility(SecureCreditCard card, String invoiceId, String baid,
            ServiceCallback<Boolean> callback);

    void doCashOrCheckRefund(String invoiceID, ServiceCallback<InvoiceStatus> callback);

    /**
     * Refunds by transaction id and a BigDecimal amount, whereas refundCapturedPayment takes the
     * whole TransactionRecord and no amount.
     */
    void doRefund(String transactionId, BigDecimal amount, ServiceCallback<TransactionRecord> callback);

    void finalizePaymentForCard(TransactionRecord transactionData, String referenceNumber,
            ServiceCallback<TransactionRecord> callback);

    void finalizePaymentForEmv(TransactionRecord transactionData, String emv, String pin, String sig,
            ServiceCallback<TransactionRecord> callback);

    /**
     * The only member that returns its result directly: the card payment payload comes back as a
     * String instead of through a callback.
     */
    String getCardPaymentPayload(InvoiceImpl invoice, SecureCreditCard card, String sig);

    void sendReceipt(TransactionRecord transactionRecord, String recipientInfo, boolean isEmailReceipt,
            String buyerReference, ServiceCallback<Boolean> callback);

    /**
     * Overload of sendReceipt keyed by an Invoice instead of a TransactionRecord, with the same
     * remaining arguments.
     */
    void sendReceipt(Invoice invoice, String recipientInfo, boolean isEmailReceipt, String buyerReference,
            ServiceCallback<Boolean> callback);

    void capturePayment(TransactionRecord transactionRecord, BigDecimal amount, boolean isFinalCapture,
            ServiceCallback<TransactionRecord> callback);

    void voidAuthorization(TransactionRecord transactionRecord, ServiceCallback<TransactionRecord> callback);

    void refundCapturedPayment(TransactionRecord transactionRecord, ServiceCallback<TransactionRecord> callback);
}
