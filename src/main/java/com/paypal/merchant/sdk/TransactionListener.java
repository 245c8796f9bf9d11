package com.paypal.merchant.sdk;

/**
 * Receives the progress of the active payment from the TransactionManager, on the main thread.
 */
public interface TransactionListener {

    public enum PaymentEventType {
        Idle,
        GettingPaymentInfo,
        CardDataReceived,
        ProcessingPayment,
        WaitingForSignature,
        TransactionApproved,
        TransactionDeclined,
        TransactionCancelInProgress,
        TransactionCanceled
    }

    public interface PaymentEvent {
        PaymentEventType getEventType();
    }

    void onPaymentEvent(PaymentEvent event);
}
