/*
 * Connects the SDK's transaction-controller callbacks to a list of app listeners. The service
 * keeps the listeners, and each PPHTransactionController it creates overrides the adapter hooks.
 * Each hook calls a notify method that loops over that shared list. Payment and refund selection
 * both arrive at listeners as onReadyToMakeTransactionWithCard, told apart only by the SALE or
 * REFUND tag. The current activity comes from the app status service. A listener receives only the
 * events fired while it is registered.
 */
package com.paypal.here.services.transaction;

import android.app.Activity;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.app.AppStatusService;
import com.paypal.here.transaction.TransactionControllerAdapter;
import com.paypal.merchant.sdk.TransactionController;

import java.math.BigDecimal;
import java.util.concurrent.CopyOnWriteArrayList;

public class PPHTransactionControllerServiceImpl implements PPHTransactionControllerService {
    private static final String LOG_TAG = PPHTransactionControllerServiceImpl.class.getName();

    /**
     * The copy-on-write list lets a listener register or unregister from inside a callback without
     * a ConcurrentModificationException, because each loop iterates over the snapshot taken when
     * it starts.
     */
    private CopyOnWriteArrayList<CardEventsDuringTransactionListener> _transactionListeners;

    private final AppStatusService _appStatusService;

    public PPHTransactionControllerServiceImpl(AppStatusService appStatusService) {
        _transactionListeners = new CopyOnWriteArrayList<CardEventsDuringTransactionListener>();
        _appStatusService = appStatusService;
    }

    @Override
    public PPHTransactionController createDefaultPPHTransactionController() {
        return new PPHTransactionController();
    }

    @Override
    public void registerForTxControllerEvents(CardEventsDuringTransactionListener listener) {
        // The contains check keeps the same listener from being added twice, so each registered
        // listener gets every event once.
        if (!_transactionListeners.contains(listener)) {
            _transactionListeners.add(listener);
        }
    }

    @Override
    public void unregisterForTxControllerEvents(CardEventsDuringTransactionListener listener) {
        // Removing a listener that is not registered does nothing.
        if (_transactionListeners.contains(listener)) {
            _transactionListeners.remove(listener);
        }
    }

    private void notifyReadyForPayment(TransactionController.PaymentOption paymentOption) {
        for (CardEventsDuringTransactionListener l : _transactionListeners) {
            l.onReadyToMakeTransactionWithCard(CurrentTransactionType.SALE, paymentOption);
        }
    }

    private void notifyReadyForRefund(TransactionController.PaymentOption paymentOption) {
        for (CardEventsDuringTransactionListener l : _transactionListeners) {
            l.onReadyToMakeTransactionWithCard(CurrentTransactionType.REFUND, paymentOption);
        }
    }

    public void notifyTipComplete(BigDecimal tipAmount) {
        for (CardEventsDuringTransactionListener l : _transactionListeners) {
            l.onCompleteTip(tipAmount);
        }
    }

    public void notifyTipBegin() {
        for (CardEventsDuringTransactionListener l : _transactionListeners) {
            l.onBeginTip();
        }
    }

    private void notifyContactlessTimeout(Activity activity,
            TransactionController.ContactlessReaderTimeoutOptionsHandler handler) {
        for (CardEventsDuringTransactionListener listener : _transactionListeners) {
            // This logs once per listener, so an empty list produces no log line here, though the
            // controller hook still logs before calling this method.
            Logging.i(LOG_TAG, "Notifying.. onContactlessReaderTimeout");
            listener.onContactlessTimeout(activity, handler);
        }
    }

    /**
     * Custom delegate overriding base stuff
     */
    public class PPHTransactionController extends TransactionControllerAdapter {
        /**
         * Because the class is a non-static inner class, each instance notifies the listeners of
         * the service that created it, which is why instances come from
         * createDefaultPPHTransactionController.
         */
        protected PPHTransactionController() {
            super();
        }

        @Override
        public Activity getCurrentActivity() {
            // Replaces the adapter's null default with whatever screen the app status service
            // currently records as active.
            return _appStatusService.getActiveScreen();
        }

        @Override
        public void onUserPaymentOptionSelected(PaymentOption paymentOption) {
            // Both selection hooks pass the SDK's payment option through unchanged, and only the
            // transaction type differs.
            notifyReadyForPayment(paymentOption);
        }

        @Override
        public void onUserRefundOptionSelected(PaymentOption paymentOption) {
            notifyReadyForRefund(paymentOption);
        }

        @Override
        public void onContactlessReaderTimeout(Activity activity, ContactlessReaderTimeoutOptionsHandler handler) {
            Logging.i(LOG_TAG, "onContactlessReaderTimeout");
            notifyContactlessTimeout(activity, handler);
        }

        @Override
        public void onBeginTip() {
            notifyTipBegin();
        }

        @Override
        public void onCompleteTip(BigDecimal tipAmount) {
            notifyTipComplete(tipAmount);
        }

    }
}
