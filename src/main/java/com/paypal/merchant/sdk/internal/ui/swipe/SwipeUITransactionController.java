/*
 * Runs a swipe card payment. onStartOfTransactionFlow either waits for a swipe, showing the swipe
 * dialog and installing a card-reader listener, or goes straight to payment. The pay response is
 * stored in the session and then leads either to the signature screen or to completion.
 * Completion, after any finalize success or failure, marks the session successful and goes to the
 * receipt. Cancel marks it cancelled, and a user abort reports failure and finishes. Reader
 * connection events are ignored.
 */
package com.paypal.merchant.sdk.internal.ui.swipe;

import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.TransactionSession;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.internal.CardReaderEventListenerAdapter;
import com.paypal.merchant.sdk.internal.ui.SDKUITransactionController;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKDialogManager;
import com.paypal.merchant.sdk.internal.ui.interfaces.SDKTxNavigationFlow;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.util.List;

public class SwipeUITransactionController extends SDKUITransactionController {
    private static final String LOG_TAG = SwipeUITransactionController.class.getSimpleName();

    public SwipeUITransactionController(SDKDialogManager dialogManager,
                                        SDKTxNavigationFlow transactionFlow) {
        super(dialogManager, transactionFlow);
    }

    /////// TRANSACTION FLOW REQUIRED HANDLER METHODS ///////

    @Override
    public void handlePayResponse(TransactionManager.PaymentResponse paymentResponse) {
        // Both stores happen before the branch, so the session holds the response whether the next
        // step is the signature screen or completion.
        mTransactionManager.setPayResponseToTransactionSession(paymentResponse);
        mTransactionManager.setResponseToTransactionSession(paymentResponse);

        if (isSignatureRequiredForSwipeTransaction()) {
            // The signature screen later stores the bitmap in the session and calls
            // finalizePayment on this controller.
            mTransactionFlow.startSignatureActivity();
        } else {
            onTransactionComplete();
        }
    }

    @Override
    public void handleFinalizeResponse(TransactionManager.PaymentResponse paymentResponse) {
        onTransactionComplete();
    }

    @Override
    public void onFinalizeFailed(PPError<TransactionManager.PaymentErrors> ppError) {
        // A failed finalize takes the same path as a successful one, so the session ends marked
        // TransactionSuccess.
        onTransactionComplete();
    }

    @Override
    public void onTransactionComplete() {
        Logging.d(LOG_TAG, "handleTransactionComplete");
        // The end result is set before finishSessionAndGotoReceipt runs, so it is already in the
        // session when the session is finished.
        mTransactionManager.setEndResultToTransactionSession(TransactionSession.TransactionStatus.TransactionSuccess);
        finishSessionAndGotoReceipt();
    }

    @Override
    public void onAbortWhenUserCancel(PPError<TransactionManager.PaymentErrors> error) {
        informFailureAndFinish(error);
    }

    @Override
    public void onTransactionCancel() {
        Logging.d(LOG_TAG, "onTransactionCancel");
        // Currently cancel button is only enabled for Chip and CL Chip.
        // Swipe and CL Strip transaction should not have any cancel button enabled on UI.
        mTransactionManager.setEndResultToTransactionSession(TransactionSession.TransactionStatus.TransactionCancel);
        finishSessionAndGotoReceipt();
    }

    /////// SIGNATURE SCREEN ONLY USED METHODS ///////

    @Override
    public void cancelTransactionOnSignatureScreen() {
        // For swipe this only logs; the signature screen's cancel button is shown only for chip
        // and contactless chip sessions.
        Logging.d(LOG_TAG, "cancelTransactionOnSignatureScreen");
    }

    /////// TRANSACTION FLOW HANDLER METHODS ///////

    public void setTransactionTriggerEventHandler() {
        // The swipe prompt is shown first; the handler installed next moves the flow on once a
        // card is read.
        mDialogManager.showSwipeCardDialog(mTransactionFlow.getActivity());
        setCardReaderEventHandler(new CardReaderEventListenerAdapter() {
            @Override
            public void onSuccessfulCardRead(SecureCreditCard creditCard) {
                Logging.d(LOG_TAG, "setPostCardInsertionHandler: onSuccessfulCardRead");
                // Card data goes into the session before payment processing starts.
                mTransactionManager.setCardDataToTransactionSession(creditCard);
                // The outer this is needed because the adapter declares its own
                // onSuccessfulCardRead, so an unqualified call would search only the adapter's
                // overloads.
                SwipeUITransactionController.this.onSuccessfulCardRead();
            }
        });
    }

    /////// TRANSACTION FLOW GETTING TRIGGERED METHODS ///////
    @Override
    public void onSuccessfulCardRead() {
        Logging.d(LOG_TAG, "onSuccessfulCardRead");
        processPayment();
    }

    @Override
    public void onStartOfTransactionFlow() {
        Logging.d(LOG_TAG, "handleStartTransaction");
        // Example: a CardReader payment with no card in the session waits for a swipe, while a
        // session that already holds a card, or any other payment type, goes straight to
        // onSuccessfulCardRead.
        if (mTransactionSession.getCreditCard() == null &&
                TransactionManager.PaymentType.CardReader == mTransactionSession.getPaymentType()) {
            setTransactionTriggerEventHandler();
        } else {
            onSuccessfulCardRead();
        }
    }

    @Override
    public void onPaymentReaderDisconnected(CardReaderListener.ReaderTypes readerType) {
        // do nothing
    }

    @Override
    public void onMultipleCardReadersConnected(List<CardReaderListener.ReaderTypes>
                                                   readers) {
        // do nothing
    }

    @Override
    public void onActiveReaderChanged(CardReaderListener.ReaderTypes readerType) {
        // do nothing
    }
}
