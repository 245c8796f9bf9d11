/*
 * Declares the payment calls. An invoice is set up with one of the beginPayment overloads, card
 * data comes from a reader or is set directly, and processPayment, authorizePayment or a refund
 * call sends it, reporting through a DefaultResponseHandler with a PPError of PaymentErrors.
 * Progress of the active payment reaches registered TransactionListener objects, while
 * cancelPayment returns its outcome directly. A TransactionRecord can be turned into a String and
 * rebuilt, so capture, void, refund or receipt calls can take a stored record.
 */
package com.paypal.merchant.sdk;

import android.graphics.Bitmap;

import com.paypal.merchant.sdk.domain.CheckedInClient;
import com.paypal.merchant.sdk.domain.Currency;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.domain.TransactionRecord;
import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;

import java.math.BigDecimal;

/**
 * Payment related APIs: begin a payment on an invoice, take it with a card, a reader, cash, check
 * or a checked-in client, finalize, capture, void and refund it, and send receipts.
 */
public interface TransactionManager {

    /**
     * Selects how processPayment, processPaymentWithSDKUI and authorizePayment take the money; the
     * card and checked-in client overloads of processPayment take their source as an argument
     * instead.
     */
    public enum PaymentType {
        CardReader,
        Card,
        UnencryptedCreditCard,
        Cash,
        Cheque,
        CashOrCheck,
        CheckedInPayment,
        PayCode,
        Tab
    }

    /**
     * Codes for the PPError that payment, authorization, capture, void and refund handlers receive
     * in onError.
     */
    public enum PaymentErrors {
        Unknown,
        Failure,
        ServerError,
        NetworkError,
        NetworkTimeout,
        SessionTimedOut,
        BadConfiguration,
        InvalidOperation,
        NotYetImplemented,
        NoActiveMerchant,
        NoTransactionControllerSet,
        NoPaymentInfoPresent,
        NoDeviceForCardPresentPayment,
        EmptyShoppingCart,
        AmountTooLow,
        AmountTooHigh,
        AmountModifiedDuringContactLessTransaction,
        InvalidInvoiceDetail,
        InvalidRefundAmount,
        InvalidTransactionRecord,
        PaymentDeclined,
        MerchantAccountLimited,
        UnknownLocationError,
        TransactionCancelledBecauseOfNoNetwork,
        UpgradePPHSDK,
        ErrorHandledBySDK
    }

    /**
     * Returned directly by cancelPayment, and Success is one of its members, so this error type
     * also carries the good outcome.
     */
    public enum CancelPaymentErrors {
        Success,
        IllegalState
    }

    public enum SendReceiptErrors {
        Unknown,
        Failure,
        BadConfiguration
    }

    public enum SendReceiptTransactionType {
        SaleTransaction,
        RefundTransaction,
        DeclinedTransaction,
        CancelledTransaction
    }

    /**
     * Chooses whether initiateEMVTransaction starts a sale or a refund.
     */
    public enum InitiateTransactionEnum {
        Sale,
        Refund
    }

    /**
     * The outcome of a successful payment step.
     */
    public interface PaymentResponse {
        TransactionRecord getTransactionRecord();

        boolean getIsSignatureRequiredToFinalize();

        boolean isReceiptSent();
    }

    /**
     * Without an invoice, or with only a total, the new invoice is returned; when the caller
     * passes its own Invoice nothing is returned.
     */
    Invoice beginPayment(TransactionController transactionController);

    Invoice beginPayment(BigDecimal total, TransactionController transactionController);

    void beginPayment(Invoice invoice, TransactionController transactionController);

    Invoice getActiveInvoice();

    void setActiveInvoice(Invoice invoice);

    void setTransactionController(TransactionController controller);

    boolean isProcessingAPayment();

    boolean hasActiveTransaction();

    void setCardReaderMonitor(boolean enabled);

    boolean getIgnoreHardwareReaders();

    void setIgnoreHardwareReaders(boolean toIgnore);

    boolean hasCardData();

    SecureCreditCard getCardData();

    void setCardData(SecureCreditCard creditCard);

    void activateReaderForPayment();

    void deActivateReaderForPayment();

    void showTapOrInsertCardDialogOnReader();

    void initiateEMVTransaction(BigDecimal amount, Currency currency, InitiateTransactionEnum initiateTransactionEnum, boolean isContactless);

    void processPaymentWithSDKUI(PaymentType paymentType, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionCallback);

    void processPayment(PaymentType paymentType, TransactionController controller, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionCallback);

    void processPayment(SecureCreditCard card, TransactionController controller, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionCallback);

    void processPayment(CheckedInClient checkedInClient, TransactionController controller, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionCallback);

    void processCheckinPaymentWithSDKUI(CheckedInClient checkedInClient, TransactionController controller, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionCallback);

    void authorizePayment(PaymentType paymentType, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionCallback);

    /**
     * The record type matches PaymentResponse.getTransactionRecord, so the record from a
     * processPayment response can be passed here with the signature bitmap.
     */
    void finalizePayment(TransactionRecord transactionRecord, Bitmap signature, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionCallback);

    void capturePayment(TransactionRecord transactionRecord, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> responseHandler);

    void voidAuthorization(TransactionRecord transactionRecord, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> responseHandler);

    void voidActivePayment();

    /**
     * Unlike the other payment calls, cancellation answers at once with a PPError instead of
     * through a handler.
     */
    PPError<CancelPaymentErrors> cancelPayment();

    void beginRefund();

    void beginRefund(TransactionRecord transactionRecord, TransactionController controller);

    void checkRefundEligibility(SecureCreditCard creditCard, TransactionRecord transactionRecord, DefaultResponseHandler<Boolean, PPError<PaymentErrors>> completionCallback);

    /**
     * processRefund and processCashOrCheckRefund take only an amount, while doRefund and
     * doCashOrCheckRefund name the record or invoice id; the cash or check variants answer with an
     * InvoiceStatus instead of a PaymentResponse.
     */
    void processRefund(BigDecimal amount, DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>> completionCallback);

    void doRefund(TransactionRecord transactionRecord, BigDecimal amount, DefaultResponseHandler<TransactionRecord, PPError<PaymentErrors>> completionCallback);

    void processCashOrCheckRefund(BigDecimal amount, DefaultResponseHandler<InvoiceStatus, PPError<PaymentErrors>> completionCallback);

    void doCashOrCheckRefund(String invoiceId, DefaultResponseHandler<InvoiceStatus, PPError<PaymentErrors>> completionCallback);

    /**
     * A receipt can be sent from an Invoice or from a TransactionRecord; errors use the narrower
     * SendReceiptErrors codes.
     */
    void sendReceipt(Invoice invoice, String sendTo, SendReceiptTransactionType transactionType, DefaultResponseHandler<Boolean, PPError<SendReceiptErrors>> completionCallback);

    void sendReceipt(TransactionRecord transactionRecord, String sendTo, SendReceiptTransactionType transactionType, DefaultResponseHandler<Boolean, PPError<SendReceiptErrors>> completionCallback);

    void registerListener(TransactionListener listener);

    void unregisterListener(TransactionListener listener);

    /**
     * The String this returns has the type reconstructTransactionRecord takes, so a record can be
     * stored and rebuilt later.
     */
    String serializeTransactionRecord(TransactionRecord transactionRecord);

    TransactionRecord reconstructTransactionRecord(String transactionRecordString);
}
