package com.paypal.merchant.sdk.internal.ui.emv;

import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.TransactionListener;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.TransactionSession;
import com.paypal.merchant.sdk.domain.ChipAndPinDecisionEvent;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.internal.CardReaderEventListenerAdapter;
import com.paypal.merchant.sdk.internal.domain.ChipAndPinDecisionEventImpl;
import com.paypal.merchant.sdk.internal.ui.SDKUITransactionController;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKDialogManager;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKUIAlertDialogPresenter;
import com.paypal.merchant.sdk.internal.ui.interfaces.SDKTxNavigationFlow;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.MerchantUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives a payment on a Bluetooth chip-and-PIN reader. It shows the amount, starts a contactless
 * or contact transaction on the reader, and follows the card through application choice and PIN
 * entry to the online authorization. Once the server has approved and the reader has accepted that
 * answer, it asks for a signature when the card wants one, or finalizes the payment, and ends on
 * the receipt. Reader cancels and declines end the flow when the transaction manager reports them
 * as payment events.
 */
public class EMVUITransactionController extends SDKUITransactionController implements TransactionListener {
    private static final String LOG_TAG = EMVUITransactionController.class.getSimpleName();

    /** Set when the reader accepted the online answer. */
    private boolean mApprovedByReader = false;
    /** Set when the server answered the payment. */
    private boolean mPayResponseReceived = false;
    /** Set once the flow has handed over to the receipt or reported an error. */
    private boolean mTransactionEnded = false;
    /** The payment applications the card offered, in the order shown to the customer. */
    private List<ChipAndPinDecisionEvent> mDecisionEvents;

    /**
     * Cancelling from the phone before a card is read stops the reader and ends the flow as
     * cancelled.
     */
    private final SDKUIAlertDialogPresenter.SDKDialogListenerAdapter mCancelListener = new SDKUIAlertDialogPresenter.SDKDialogListenerAdapter() {
        @Override
        public void onNegativeButtonClick() {
            Logging.d(LOG_TAG, "cancel pressed while waiting for a card");
            mTransactionManager.deActivateReaderForPayment();
            onTransactionCancel();
        }
    };

    public EMVUITransactionController(SDKDialogManager dialogManager, SDKTxNavigationFlow activityNavigationFlow) {
        super(dialogManager, activityNavigationFlow);
        mTransactionManager.registerListener(this);
    }

    @Override
    public void unRegisterAllListeners(boolean shouldDestroy) {
        mTransactionManager.unregisterListener(this);
        super.unRegisterAllListeners(shouldDestroy);
    }

    /////// TRANSACTION FLOW ///////

    /**
     * Shows the amount on the reader for the customer, then starts the flow.
     */
    public void showAmountConfirmationAndGetCardData() {
        Logging.d(LOG_TAG, "showAmountConfirmationAndGetCardData");
        mDialogManager.showAmountDialogOnReader();
        startTransactionFlow();
    }

    /**
     * A card read before this screen (a tap on the charge screen) goes straight to payment, the
     * reader's answer to the authorisation still followed; otherwise the reader must be connected
     * first.
     */
    @Override
    public void onStartOfTransactionFlow() {
        Logging.d(LOG_TAG, "onStartOfTransactionFlow");
        if (mTransactionSession.getCreditCard() != null) {
            setPostCardInsertionHandler();
            onSuccessfulCardRead();
        } else {
            checkForReaderConnection(true);
        }
    }

    /**
     * Goes on when the chip-and-PIN reader is the connected one. Otherwise asks for it: "Try
     * again" checks again, and "Cancel" (offered when cancelable) ends the payment.
     */
    public void checkForReaderConnection(final boolean cancelable) {
        if (mCardReaderManager.isMiuraReaderConnected()) {
            onReaderConnectionCheckSuccessful();
        } else {
            Logging.e(LOG_TAG, "checkForReaderConnection: the chip and PIN reader is not connected");
            mDialogManager.showReaderNotConnectedDialog(mTransactionFlow.getActivity(), cancelable,
                    new SDKUIAlertDialogPresenter.SDKDialogListenerAdapter() {
                        @Override
                        public void onPositiveButtonClick() {
                            checkForReaderConnection(cancelable);
                        }

                        @Override
                        public void onNegativeButtonClick() {
                            onAbortWhenUserCancel(new PPError<TransactionManager.PaymentErrors>(TransactionManager.PaymentErrors.NoDeviceForCardPresentPayment));
                        }
                    });
        }
    }

    public void onReaderConnectionCheckSuccessful() {
        beginTransaction();
    }

    /**
     * Starts reading a card: a card already in the slot starts a contact transaction; otherwise
     * the reader waits for a tap when the amount allows contactless, or for an insert.
     */
    public void beginTransaction() {
        Logging.d(LOG_TAG, "beginTransaction");
        listenForCardData(true);
        setPostCardInsertionHandler();
        if (mTransactionSession.isCardInserted()) {
            beginContactTransaction(false);
        } else if (MerchantUtil.isThisAContactLessTransaction(mTransactionSession.getAmount())) {
            beginContactLessTransaction(true);
        } else {
            beginContactTransaction(true);
        }
    }

    /**
     * @param showPrompt whether to ask on the phone for a tap, insert or swipe
     */
    public void beginContactLessTransaction(boolean showPrompt) {
        Logging.d(LOG_TAG, "beginContactLessTransaction");
        if (showPrompt) {
            mDialogManager.showTapInsertOrSwipeDialog(mTransactionFlow.getActivity(), mCancelListener);
        }
        if (!mTransactionSession.isReaderActivatedForContactLessTransaction()) {
            mTransactionManager.activateReaderForPayment();
        }
    }

    /**
     * Starts the contact transaction when the card is in the slot; otherwise the insert starts it.
     *
     * @param showPrompt whether to ask on the phone for an insert or swipe
     */
    public void beginContactTransaction(boolean showPrompt) {
        Logging.d(LOG_TAG, "beginContactTransaction");
        if (showPrompt) {
            mDialogManager.showInsertOrSwipeDialog(mTransactionFlow.getActivity(), mCancelListener);
        }
        if (mTransactionSession.isCardInserted()) {
            mTransactionManager.initiateEMVTransaction(mTransactionSession.getAmount(), mTransactionSession.getSDKCurrency(),
                    mTransactionManager.getCurrentTransactionEnum(), false);
        }
    }

    public void listenForCardData(boolean shouldListen) {
        mTransactionManager.listenForCardData(shouldListen);
    }

    /**
     * Follows the card on the reader until its data is read for payment.
     */
    @Override
    public void setPostCardInsertionHandler() {
        setCardReaderEventHandler(new CardReaderEventListenerAdapter() {
            @Override
            public void onCardInserted() {
                Logging.d(LOG_TAG, "onCardInserted");
                if (mTransactionSession.isReaderActivatedForContactLessTransaction()) {
                    mTransactionManager.deActivateReaderForPayment();
                }
                clearDialog();
                beginContactTransaction(false);
            }

            @Override
            public void onPinRequired() {
                mDialogManager.showPinNeededDialog(mTransactionFlow.getActivity(), mTransactionSession.getAmount());
            }

            @Override
            public void onIncorrectPin() {
                mDialogManager.showIncorrectPinDialog(mTransactionFlow.getActivity(), mCancelListener);
            }

            @Override
            public void onPinLastAttempt() {
                mDialogManager.showPinLastAttemptDialog(mTransactionFlow.getActivity());
            }

            @Override
            public void onPinBlocked() {
                mDialogManager.showPinBlockedDialog(mTransactionFlow.getActivity());
            }

            @Override
            public void onPinVerified() {
                mDialogManager.showPinVerifiedDialog(mTransactionFlow.getActivity());
            }

            @Override
            public void onSelectPaymentOption(List<ChipAndPinDecisionEvent> decisionEvents) {
                mDecisionEvents = decisionEvents;
                ArrayList<String> applicationLabels = new ArrayList<String>();
                for (ChipAndPinDecisionEvent decisionEvent : decisionEvents) {
                    applicationLabels.add(((ChipAndPinDecisionEventImpl) decisionEvent).getPaymentApplication().getApplicationLabel());
                }
                mDialogManager.showMultiAppSelectionDialog(mTransactionFlow.getActivity(), applicationLabels, EMVUITransactionController.this);
            }

            @Override
            public void onSuccessfulCardRead(SecureCreditCard creditCard) {
                Logging.d(LOG_TAG, "onSuccessfulCardRead");
                mTransactionManager.setCardDataToTransactionSession(creditCard);
                EMVUITransactionController.this.onSuccessfulCardRead();
            }

            @Override
            public void onUnSuccessfulCardRead(PPError<CardReaderListener.CardErrors> cardError) {
                Logging.e(LOG_TAG, "onUnSuccessfulCardRead");
                mDialogManager.showInsertOrSwipeDialog(mTransactionFlow.getActivity(), mCancelListener);
            }

            @Override
            public void onBrokenChipCard(boolean isSwipeAllowed) {
                showBrokenChipDialog(isSwipeAllowed);
            }

            @Override
            public void onNotAllowedSwipe() {
                showSwipeNotAllowedDialog();
            }

            @Override
            public void onTerminalHardwareError() {
                showTerminalHardwareErrorDialog();
            }

            @Override
            public void onCardInsertRequested() {
                showContactlessRetryDialog(false, true);
            }

            @Override
            public void onCardInsertOrSwipeRequested() {
                showContactlessRetryDialog(true, false);
            }

            @Override
            public void onContactlessListenerTimeout() {
                mDialogManager.showContactlessTimeoutMessageOnReader();
                beginContactTransaction(true);
            }

            @Override
            public void onCancelRequest(boolean cancelledFromCardReader) {
                Logging.d(LOG_TAG, "onCancelRequest from reader: " + cancelledFromCardReader);
                mDialogManager.showTransactionCancellingDialog(mTransactionFlow.getActivity());
            }

            @Override
            public void onApproveRequest(String emvData) {
                Logging.d(LOG_TAG, "onApproveRequest");
                mApprovedByReader = true;
                if (mPayResponseReceived) {
                    completeAuthorizedPayment();
                }
            }
        });
    }

    @Override
    public void onSuccessfulCardRead() {
        Logging.d(LOG_TAG, "onSuccessfulCardRead");
        processPayment();
    }

    /**
     * The customer chose the payment application at this position of those the card offered.
     */
    @Override
    public void onUserDecision(int decision) {
        if (mDecisionEvents != null && decision >= 0 && decision < mDecisionEvents.size()) {
            mCardReaderManager.providePaymentDecision(mDecisionEvents.get(decision));
        }
    }

    /**
     * A chip payment waits for the reader to accept the server's answer before it goes on; other
     * reads go on at once.
     */
    @Override
    public void handlePayResponse(TransactionManager.PaymentResponse paymentResponse) {
        mTransactionManager.setPayResponseToTransactionSession(paymentResponse);
        mTransactionManager.setResponseToTransactionSession(paymentResponse);
        mPayResponseReceived = true;
        if (!mTransactionSession.isChipTransaction() || mApprovedByReader) {
            completeAuthorizedPayment();
        } else {
            mDialogManager.showTransactionCompletingAlertDialog(mTransactionFlow.getActivity());
        }
    }

    private void completeAuthorizedPayment() {
        if (mTransactionSession.isSignatureRequiredForChipTransaction() || isSignatureRequiredForSwipeTransaction()) {
            mDialogManager.clearAnyDialog();
            mTransactionFlow.startSignatureActivity();
        } else {
            finalizePayment();
        }
    }

    @Override
    public void handleFinalizeResponse(TransactionManager.PaymentResponse paymentResponse) {
        onTransactionComplete();
    }

    /**
     * The payment stands once the reader approved it, so a failed finalize still completes.
     */
    @Override
    public void onFinalizeFailed(PPError<TransactionManager.PaymentErrors> ppError) {
        onTransactionComplete();
    }

    @Override
    public void onTransactionComplete() {
        endTransaction(TransactionSession.TransactionStatus.TransactionSuccess);
    }

    @Override
    public void onTransactionCancel() {
        endTransaction(TransactionSession.TransactionStatus.TransactionCancel);
    }

    private void endTransaction(TransactionSession.TransactionStatus status) {
        Logging.d(LOG_TAG, "endTransaction: " + status);
        if (mTransactionEnded) {
            return;
        }
        mTransactionEnded = true;
        listenForCardData(false);
        mTransactionManager.setEndResultToTransactionSession(status);
        finishSessionAndGotoReceipt();
    }

    @Override
    public void onAbortWhenUserCancel(PPError<TransactionManager.PaymentErrors> error) {
        mTransactionEnded = true;
        mTransactionManager.deActivateReaderForPayment();
        informFailureAndFinish(error);
    }

    /**
     * Cancels a stop at the signature screen: the authorized payment is voided, and the manager's
     * cancel event ends the flow.
     */
    @Override
    public void cancelTransactionOnSignatureScreen() {
        Logging.d(LOG_TAG, "cancelTransactionOnSignatureScreen");
        mDialogManager.showTransactionCancellingDialog(mTransactionFlow.getActivity());
        mTransactionManager.voidActivePayment();
    }

    /**
     * Ends the flow as cancelled, first asking for the card back when it is still in the reader.
     */
    public void handleCancelRequest(boolean promptToRemoveCard) {
        Logging.d(LOG_TAG, "handleCancelRequest promptToRemoveCard: " + promptToRemoveCard);
        listenForCardData(false);
        clearDialog();
        if (promptToRemoveCard) {
            mDialogManager.showRemoveCardDialog(mTransactionFlow.getActivity());
        }
        onTransactionCancel();
    }

    /**
     * The manager reports how a reader cancel or decline ended once the payment was voided.
     */
    @Override
    public void onPaymentEvent(TransactionListener.PaymentEvent event) {
        switch (event.getEventType()) {
            case TransactionCancelInProgress:
                mDialogManager.showTransactionCancellingDialog(mTransactionFlow.getActivity());
                break;
            case TransactionCanceled:
                onTransactionCancel();
                break;
            case TransactionDeclined:
                endTransaction(TransactionSession.TransactionStatus.TransactionDecline);
                break;
            default:
                break;
        }
    }

    /////// DIALOGS ASKED FOR BY THE TRANSACTION MANAGER ///////

    public void updateAmountOnReader() {
        mDialogManager.showAmountDialogOnReader();
    }

    @Override
    public void showIdleStateDialog() {
        mDialogManager.showIdleStateDialogOnReader(-1, null);
    }

    public void showTapInsertOrSwipeDialog() {
        mDialogManager.showTapInsertOrSwipeDialog(mTransactionFlow.getActivity(), mCancelListener);
    }

    public void showInsertCardDialogOnlyOnReader() {
        mDialogManager.showInsertCardDialogOnlyOnReader();
    }

    public void showLowBatteryAlertDialog() {
        mDialogManager.showLowBatteryAlertDialog(mTransactionFlow.getActivity());
    }

    public void showBrokenChipDialog(boolean isSwipeAllowed) {
        mDialogManager.showBrokenChipDialog(mTransactionFlow.getActivity(), isSwipeAllowed);
    }

    public void showSwipeNotAllowedDialog() {
        mDialogManager.showSwipeNotAllowedDialog(mTransactionFlow.getActivity(), new SDKUIAlertDialogPresenter.SDKDialogListenerAdapter());
    }

    public void showTerminalHardwareErrorDialog() {
        mDialogManager.showTerminalHardwareErrorDialog();
    }

    /**
     * After a tap that did not complete: asks for an insert, or for an insert or swipe.
     *
     * @param isSwipeAllowed whether the card may be swiped instead of inserted
     * @param isInsertRequired whether only an insert will do (the opposite of isSwipeAllowed)
     */
    public void showContactlessRetryDialog(boolean isSwipeAllowed, boolean isInsertRequired) {
        mDialogManager.showContactlessTapRetry(mTransactionFlow.getActivity(), isSwipeAllowed && !isInsertRequired, mCancelListener);
    }

    public void showFallbackCardInsertDialog() {
        mDialogManager.showFallbackCardInsertDialog(mTransactionFlow.getActivity(), mCancelListener);
    }

    /////// READER CONNECTION ///////

    @Override
    public void onPaymentReaderDisconnected(CardReaderListener.ReaderTypes readerType) {
        if (readerType == CardReaderListener.ReaderTypes.ChipAndPinReader && !mTransactionEnded) {
            Logging.e(LOG_TAG, "onPaymentReaderDisconnected during the transaction");
            clearDialog();
            checkForReaderConnection(true);
        }
    }

    @Override
    public void onMultipleCardReadersConnected(List<CardReaderListener.ReaderTypes> readers) {
        // do nothing
    }

    @Override
    public void onActiveReaderChanged(CardReaderListener.ReaderTypes readerType) {
        // do nothing
    }
}
