/*
 * Declares the payment flow contract: starting, pausing, resuming, cancelling and resetting a
 * payment around an active invoice, authorizing and processing payments, refunds, receipts, and
 * queries over invoice and transaction history. Long-running operations report through a
 * DefaultResponseHandler typed with a success value and a PPError over a specific error enum. The
 * state accessors for the active invoice, active transaction record and credit card are
 * synchronous. Card-reader helpers are declared alongside the payment methods.
 */
package com.paypal.here.services.invoicing;

import com.paypal.here.domain.invoicing.InvoiceDetails;
import com.paypal.here.domain.invoicing.NewTransactionDetails;
import com.paypal.here.domain.invoicing.TransactionType;
import com.paypal.here.domain.merchant.SalesHistoryDTO;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.services.cardreader.CardReaderTipHandler;
import com.paypal.merchant.sdk.TransactionController;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.domain.CheckedInClient;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.PaymentMethod;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.domain.TransactionRecord;
import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public interface PaymentService {

    /**
     * Returns the created invoice directly; there is no callback for the payment start.
     */
    PPHInvoice createInvoiceAndBeginPayment();

    /**
     * Unlike the handler-based methods, cancellation returns its outcome as a value, an error
     * object typed with CancelPaymentErrors.
     */
    PPError<TransactionManager.CancelPaymentErrors> cancelPayment();

    void pausePayment();
    void resumePayment();
    void resetPayment();

    void beginPayment(PPHInvoice invoice);
    /**
     * Exposes the active transaction record with a public setter, so any caller can replace it.
     */
    TransactionRecord getActiveTransactionRecord();
    void setActiveTransactionRecord(TransactionRecord activeTransactionRecord);

    /**
     * The result type is InvoiceStatus rather than a PaymentResponse, unlike processRefund below,
     * which takes the same BigDecimal amount.
     */
    void doCashOrCheckRefund(BigDecimal refundAmount, DefaultResponseHandler<InvoiceStatus, PPError<TransactionManager.PaymentErrors>> callback);
    void beginRefund(TransactionRecord paymentSubject, TransactionController transactionController);

    void setCreditCard(SecureCreditCard creditCard);

    SecureCreditCard getCreditCard();

    PPHInvoice getActiveInvoice();

    void authorizePayment(CheckedInClient client,
                          DefaultResponseHandler<TransactionManager.PaymentResponse, PPError<TransactionManager.PaymentErrors>> callback);

    /**
     * Overload of the method above; the CheckedInClient form and the PaymentMethod form share one
     * callback type, so a handler can serve both.
     */
    void authorizePayment(PaymentMethod manualKeyedCard,
                          DefaultResponseHandler<TransactionManager.PaymentResponse, PPError<TransactionManager.PaymentErrors>> callback);

    /**
     * Paged query: maxResults bounds the page size and offset selects where it starts, with
     * statusFilters narrowing the invoice statuses.
     */
    void getInvoiceSummaries(String criteria,
                             int maxResults,
                             int offset,
                             List<Invoice.Status> statusFilters,
                             DefaultResponseHandler<SalesHistoryDTO, PPError<PPError.BasicErrors>> responseHandler);

    void getInvoiceDetails(String invoiceId, DefaultResponseHandler<InvoiceDetails, PPError<PPError.BasicErrors>> responseHandler);

    /**
     * Results come back as raw name-value pairs rather than a typed object, so callers must pick
     * fields out by name.
     */
    void doTransactionSearch(String transactionSearchUrl,
                             Date date,
                             TransactionType transactionType,
                             final DefaultResponseHandler<List<BasicNameValuePair>,
                             PPError<PPError.BasicErrors>> responseHandler);

    void sendReceipt(PPHInvoice invoice,
                            final DefaultResponseHandler<Boolean,
                            PPError<PPError.BasicErrors>> responseHandler);

    void getTransactionDetails(final String transactionId,
                                      final DefaultResponseHandler<NewTransactionDetails, PPError<PPError.BasicErrors>> responseHandler);

    void processRefund(BigDecimal amount,
                       DefaultResponseHandler<TransactionManager.PaymentResponse, PPError<TransactionManager.PaymentErrors>> responseHandler);

    void cancelSearchHistoryCalls();

    boolean hasContactlessCardData();
    void clearCardReaderDisplay();

    boolean isCardPaymentInProgress();

    CardReaderTipHandler buildCardReaderTipHandler();

    void processPayment(TransactionManager.PaymentType paymentType,
                        DefaultResponseHandler<TransactionManager.PaymentResponse, PPError<TransactionManager.PaymentErrors>> responseHandler);

    void activateReaderForPayment();

    void deactivateReaderForPayment();
    void resetCardData();

}
