package com.paypal.here.services.transaction;

import android.app.Activity;

import com.paypal.merchant.sdk.TransactionController;

import java.math.BigDecimal;

/**
 *    PPHTransactionControllerService is used to expose lifecycle points during the transaction to the rest of the system
 */
public interface PPHTransactionControllerService {
    /**
     * Returns the service's own controller type, so SDK callbacks on it are passed on to the
     * listeners registered with this service.
     */
    PPHTransactionControllerServiceImpl.PPHTransactionController createDefaultPPHTransactionController();

    void registerForTxControllerEvents(CardEventsDuringTransactionListener listener);
    void unregisterForTxControllerEvents(CardEventsDuringTransactionListener listener);

    enum CurrentTransactionType {
        SALE,
        REFUND
    }

    /**
     * A listener that will receive the data after a read of the payment details
     */
    public interface CardEventsDuringTransactionListener {
        /**
         * Fired for both sales and refunds; the transaction type tells them apart because the
         * payment option arrives the same way for each.
         */
        void onReadyToMakeTransactionWithCard(
                CurrentTransactionType transactionType,
                TransactionController.PaymentOption paymentOption);

        void onBeginTip();

        void onCompleteTip(BigDecimal tipAmount);

        void onContactlessTimeout(Activity activity, TransactionController.ContactlessReaderTimeoutOptionsHandler handler);
    }
}
