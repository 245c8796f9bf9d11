/*
 * Runs the screen-side flow for a card or cash/check payment or refund. It checks whether the
 * payment is allowed, asks the transaction manager to process, finalize or refund, and sends each
 * result to dialogs, to the session's response listener, or to abstract hooks that a concrete
 * subclass implements. The constructor registers the controller as a card reader connection
 * listener. It also copies the manager's session into a static field that every method reads, so
 * the last controller built decides the session that all instances use. Session-timeout detail
 * codes go to the session's own controller with a TokenExpiration, which later reruns the
 * interrupted step.
 */
package com.paypal.merchant.sdk.internal.ui;

import com.paypal.merchant.sdk.CardReaderConnectionListener;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.TransactionController;
import com.paypal.merchant.sdk.TransactionController.TokenExpirationHandler;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.TransactionManager.PaymentErrors;
import com.paypal.merchant.sdk.TransactionManager.PaymentResponse;
import com.paypal.merchant.sdk.TransactionSession;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.PaymentMethod;
import com.paypal.merchant.sdk.domain.TransactionRecord;
import com.paypal.merchant.sdk.internal.CardReaderEventListenerAdapter;
import com.paypal.merchant.sdk.internal.CardReaderEventSession;
import com.paypal.merchant.sdk.internal.CardReaderManagerImpl;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.TransactionManagerImpl;
import com.paypal.merchant.sdk.internal.TransactionRecordImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKDialogManager;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKUIAlertDialogPresenter;
import com.paypal.merchant.sdk.internal.ui.interfaces.SDKDialogInterface;
import com.paypal.merchant.sdk.internal.ui.interfaces.SDKTxNavigationFlow;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.MerchantUtil;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines the controller class which hosts all the transaction flow logic related APIs
 */
public abstract class SDKUITransactionController implements CardReaderConnectionListener {
	private static final String LOG_TAG = SDKUITransactionController.class.getSimpleName();

	/**
	 * Set in the constructor by casting the SDK's managers to their implementation classes, so any
	 * other implementation fails there with ClassCastException.
	 */
	public CardReaderManagerImpl mCardReaderManager = null;
    public TransactionManagerImpl mTransactionManager = null;

    /**
     * Static, so it is shared by every instance and replaced each time a controller is
     * constructed; methods read this field rather than asking the manager again.
     */
    public static TransactionSession mTransactionSession = null;    
    public SDKDialogManager mDialogManager;
    public SDKTxNavigationFlow mTransactionFlow;
    /**
     * Key searched for in an error's detailed message; a value found under it turns a failure into
     * a success with warning in checkIsSuccessWithWarning.
     */
    public static final String TXN_HANDLE = "txnHandle";
    
    /**
     * Detail error code compared in onMTPFailed; a match shows the server's error message through
     * showServerErrorMessage instead of a generic dialog.
     */
    public static final String InvoiceNumberAlreadyExists = "580046";    

    /**
     * Tags the step that a session timeout interrupted, so TokenExpiration knows what to rerun;
     * BeginPayment has no branch in continueTransaction, so resuming it does nothing.
     */
    public enum TransactionManagerRequestType {
        BeginPayment,
        AuthorizePayment,
        FinalizePayment,
        PerformEligibilityCheck,
        PerformRefund
    }

    /**
     * Receives the card refund result from TransactionManagerImpl.doRefund. On success the record
     * is stored as the session response with signature and receipt flags false, then the
     * transaction completes. On failure onRefundFail may divert to token expiry.
     */
    class RefundHandler implements DefaultResponseHandler<TransactionRecord, PPError<PaymentErrors>> {

        private RefundHandler() {}

        @Override
        public void onSuccess(TransactionRecord transactionRecord) {
            Logging.d(LOG_TAG, "doRefund:doRefund onSuccess");
            mTransactionManager.setResponseToTransactionSession(new PaymentResponseImpl(transactionRecord));
            onRefundSuccess();
            return;
        }

        @Override
        public void onError(PPError<PaymentErrors> ppError) {
            Logging.e(LOG_TAG, "RefundHanlder onError. Error: " + ppError.getErrorCode());
            onRefundFail(ppError);
        }
    }

    /**
     * Handed to the session's TransactionController when a session-timeout detail code arrives;
     * that controller later calls continueTransaction or abortTransaction.
     */
    public class TokenExpiration implements TransactionController.TokenExpirationHandler {

        private TransactionManagerRequestType mRequestType;

        public TokenExpiration(TransactionManagerRequestType requestType) {
            mRequestType = requestType;
        }

        /**
         * AuthorizePayment and PerformEligibilityCheck both resume at onSuccessfulCardRead,
         * FinalizePayment reruns finalizePayment, and PerformRefund reruns doRefund; the two if
         * chains can never both match, because each value appears in only one of them.
         */
        public void continueTransaction() {
            Logging.d(LOG_TAG, "TokenExpiration: continueTransaction: RequestType: " + mRequestType);
            if (TransactionManagerRequestType.AuthorizePayment == mRequestType) {
                SDKUITransactionController.this.
                        onSuccessfulCardRead();
            } else if (TransactionManagerRequestType.FinalizePayment == mRequestType) {
                SDKUITransactionController.this.finalizePayment();
            }

            if (TransactionManagerRequestType.PerformEligibilityCheck == mRequestType) {
                SDKUITransactionController.this.onSuccessfulCardRead();
            }
            else if (TransactionManagerRequestType.PerformRefund == mRequestType) {
                SDKUITransactionController.this.doRefund();
            }
        }

        /**
         * Ignores the request type and ends every aborted resume through onAbortWhenUserCancel
         * with SessionTimedOut.
         */
        public void abortTransaction() {
            Logging.e(LOG_TAG, "TokenExpiration: abortTransaction: RequestType: " + mRequestType);
            onAbortWhenUserCancel(new PPError<>(PaymentErrors.SessionTimedOut));
        }
    }

    /**
     * Holds a response in this controller's own fields, so setReceiptSent changes this object and
     * not the response it was built from.
     */
    public class PaymentResponseImpl implements TransactionManager.PaymentResponse {

        TransactionRecord mTransactionRecord;
        boolean mSigRequired;
        boolean mReceiptSent;

        /**
         * Reads the record and both flags from the given response at construction time; later
         * changes to that response are not seen.
         */
        public PaymentResponseImpl(PaymentResponse response) {
            mTransactionRecord = response.getTransactionRecord();
            mSigRequired = response.getIsSignatureRequiredToFinalize();
            mReceiptSent = response.isReceiptSent();
        }

        /**
         * Used for refunds and for success-with-warning records, where there is no signature step
         * and no receipt has been sent.
         */
        public PaymentResponseImpl(TransactionRecord transactionRecord){
            mTransactionRecord = transactionRecord;
            mSigRequired = false;
            mReceiptSent = false;
        }

        /**
         * mReceiptSent is not assigned here, so it keeps Java's default of false until
         * setReceiptSent is called.
         */
        public PaymentResponseImpl(TransactionRecord transactionRecord, boolean isSignatureRequired){
            mTransactionRecord = transactionRecord;
            mSigRequired = isSignatureRequired;
        }

        public void setReceiptSent(boolean isSent){
            mReceiptSent = isSent;
        }

        @Override
        public TransactionRecord getTransactionRecord() {
            return mTransactionRecord;
        }

        @Override
        public boolean getIsSignatureRequiredToFinalize() {
            return mSigRequired;
        }

        @Override
        public boolean isReceiptSent() {
            return mReceiptSent;
        }
    }

    /**
     * Enum used to help check transaction eligibility
     */
    public enum PreVerificationCheckResultType {
        /**
         * Failure means the error has already been sent to the response listener;
         * ShowFailureDialog means an amount dialog is open and the error is sent only after the
         * user confirms it.
         */
        Success,
        Failure,
        ShowFailureDialog
    }

    /**
     * Takes both managers from PayPalHereSDK, registers this object for reader connection
     * callbacks, and overwrites the shared static session with the manager's current one.
     */
    public SDKUITransactionController(SDKDialogManager dialogManager, SDKTxNavigationFlow txNavigationFlow) {
        mCardReaderManager = (CardReaderManagerImpl) PayPalHereSDK.getCardReaderManager();
        mCardReaderManager.registerCardReaderConnectionListener(this);

        mTransactionManager = (TransactionManagerImpl) PayPalHereSDK.getTransactionManager();

        mTransactionSession = mTransactionManager.getTransactionSession();
        mDialogManager = dialogManager;
        mTransactionFlow = txNavigationFlow;
    }

    public SDKDialogInterface getDialogManager() {
        return mDialogManager;
    }

    /**
     * Passing true drops the navigation flow; most methods here use mTransactionFlow without a
     * null check, so they must not run after that.
     */
    public void unRegisterAllListeners(boolean shouldDestroy){
        Logging.d(LOG_TAG, "unRegisterAllListeners IN");
        mCardReaderManager.unregisterCardReaderConnectionListener(this);
        removeCardReaderEventHandler();
        if(null != mDialogManager)
            mDialogManager.clearAnyDialog();
        if(shouldDestroy)
            mTransactionFlow = null;
    }

    public SDKTxNavigationFlow getTransactionFlow(){
        return this.mTransactionFlow;
    }

    /**
     * This method is to be used before beginning a payment (to make sure that the payment being attempted is valid)
     * The rules that govern whether the payment is eligible or not are as follows:
     * 1. If the {@link TransactionSession#isRefund()} is set, then it is eligible
     * 2. Get the merchant account limits and verify the min/max limits on the payment.
     *
     * @return The result of the checks; ShowFailureDialog when an amount error dialog is being shown
     */
    public PreVerificationCheckResultType performPreVerificationChecks(){
        // The SDK version check comes before the refund test, so refunds can also fail here; when
        // it fails the UpgradePPHSDK error is sent straight to the listener with no dialog.
        TransactionSession transactionSession = mTransactionSession;
        if(!MerchantUtil.isMinSDKVersionCheckSatisfied()){
            Logging.e(LOG_TAG, "SDK Version is minimum than supported Version. Hence sending the error back to the application");
            mTransactionSession.getTransactionResponseListener().onError(new PPError<>(PaymentErrors.UpgradePPHSDK));
            return PreVerificationCheckResultType.Failure;
        } else if (transactionSession.isRefund()) {
            return PreVerificationCheckResultType.Success;
        } else {
            // It is not a refund
            if (transactionSession.getInvoice().getPaymentMethod() == PaymentMethod.CREDITCARD) {
                // We only care about card payments
                BigDecimal minAllowed = PayPalHereSDK.getMerchantManager().getActiveMerchant().getPaymentLimits().getMinCardChargeAllowed();
                // Both limits come from the active merchant's payment limits. The low check runs
                // first, so an amount that fails both checks shows only the too-low dialog.
                BigDecimal maxAllowed = PayPalHereSDK.getMerchantManager().getActiveMerchant().getPaymentLimits().getMaxCardChargeAllowed();
                Logging.d(LOG_TAG, "For this active merchant MinAllowed Amount: " + minAllowed + " Max Allowed Amount: " + maxAllowed);
                BigDecimal amount = transactionSession.getAmount();
                if (MerchantUtil.isAmountTooLow(amount, minAllowed)) {
                    Logging.e(LOG_TAG, "Amount is less than the min allowed amount. Hence sending the error back to the application");
                    // The dialog only displays the problem; the AmountTooLow error reaches the app
                    // when the user presses the positive button.
                    displayAmountTooLowErrorDialogs(amount, minAllowed);
                    return PreVerificationCheckResultType.ShowFailureDialog;
                }
                
                if (MerchantUtil.isAmountTooHigh(amount, maxAllowed)) {
                    Logging.e(LOG_TAG, "Amount is greater than the max allowed amount. Hence sending the error back to the application");
                    displayAmountTooHighErrorDialogs(maxAllowed);
                    return PreVerificationCheckResultType.ShowFailureDialog;
                }
            }
        }
        // Payment methods other than CREDITCARD reach here without any limit check.
        return PreVerificationCheckResultType.Success;
    }

    /**
     * Deactivates the reader, marks the invoice failed and resets card data before notifying the
     * listener. The app therefore sees the cleaned-up state, and only after that does the activity
     * close.
     */
    private void sendInvalidAmountErrorBackToApp(PPError<PaymentErrors> error) {
        Logging.e(LOG_TAG, "sendInvalidAmountErrorBackToApp Error: " + error);
        mTransactionManager.deActivateReaderForPayment();
        
        TransactionSession transactionSession = mTransactionSession;
        InvoiceImpl invoice = transactionSession.getInvoice();

        invoice.markAsFailed();
        mTransactionManager.resetCardData();

        transactionSession.getTransactionResponseListener().onError(error);
        closeSDKActivityOnAmountError();
    }

    public void closeSDKActivityOnAmountError() {
    	mTransactionFlow.finishActivity();
    }
    private void displayAmountTooLowErrorDialogs(BigDecimal enteredAmount, BigDecimal minAllowedAmount) {
        Logging.e(LOG_TAG, "displayAmountTooLowErrorDialog EnteredAmount: " + enteredAmount + " minAllowedAmount: " + minAllowedAmount);
        // With no dialog manager nothing is shown and sendInvalidAmountErrorBackToApp is never
        // reached from here.
        if (mDialogManager != null) {
            // Tells the dialog whether a positive amount was entered: 0.00 gives false, 0.50 gives
            // true, and a negative amount also gives false.
            boolean isNonZeroAmount = enteredAmount.compareTo(BigDecimal.ZERO) > 0;
            // Built before the dialog and declared final so that the anonymous listener can
            // capture it.
            final PPError<PaymentErrors> error = new PPError<>(PaymentErrors.AmountTooLow);
            mDialogManager.showAmountTooLowDialog(mTransactionFlow.getActivity(),
                    isNonZeroAmount, minAllowedAmount,
                    new SDKUIAlertDialogPresenter.SDKDialogListenerAdapter() {
                        @Override
                        public void onPositiveButtonClick() {
                            Logging.d(LOG_TAG, "showAmountTooLowDialog onPositiveButtonClick");
                            sendInvalidAmountErrorBackToApp(error);
                        }
                    });
        }
    }

    private void displayAmountTooHighErrorDialogs(BigDecimal maxAllowedAmount) {
        Logging.e(LOG_TAG, "displayAmountTooHighErrorDialog maxAllowedAmount: " + maxAllowedAmount);

        if (mDialogManager != null) {
            final PPError<PaymentErrors> error = new PPError<>(PaymentErrors.AmountTooHigh);
            // Same pattern as the too-low case: the AmountTooHigh error is sent only when the
            // positive button is pressed.
            mDialogManager.showAmountTooHighDialog(mTransactionFlow.getActivity(), maxAllowedAmount, new SDKUIAlertDialogPresenter.SDKDialogListenerAdapter() {
                @Override
                public void onPositiveButtonClick() {
                    Logging.d(LOG_TAG, "showAmountTooHighDialog onPositiveButtonClick");
                    sendInvalidAmountErrorBackToApp(error);
                }
            });
        }
    }

    /**
     * Returns false after already reporting the error to the session's response listener, so
     * callers only need to stop the flow.
     */
    public boolean validateBeginRefund() {

        TransactionSession session = mTransactionSession;

        // First validate the refund amount is not zero
        if (1 != session.getAmount().compareTo(BigDecimal.ZERO)) {
            Logging.e(LOG_TAG, "validateBeginRefund: Amount to refund is zero. Hence stopping and returning error back to response handler");
            session.getTransactionResponseListener().onError(new PPError<>(PaymentErrors.InvalidRefundAmount));
            return false;
        }

        // Now validate that the transaction record is present
        if (null == session.getTransactionRecord()) {
            Logging.e(LOG_TAG, "validateBeginRefund: Transaction Record is null. Hence stopping here itself and returning back the error to response handler");
            session.getTransactionResponseListener().onError(new PPError<>(PaymentErrors.InvalidTransactionRecord));
            return false;
        }
        return true;
    }

    /**
     * Sends ErrorHandledBySDK. It checks session, listener and flow for null, so it can run after
     * unRegisterAllListeners(true), but it needs mDialogManager to be non-null.
     */
    public void reportErrorBackToApplication(){
        Logging.e(LOG_TAG, "reportErrorBackToApplication: clearing all the dialogs and Reporting error back to the application");
        mDialogManager.clearAnyDialog();

        TransactionSession transactionSession = mTransactionSession;
        if(null != transactionSession && null != transactionSession.getTransactionResponseListener())
            transactionSession.getTransactionResponseListener().onError(new PPError<>(PaymentErrors.ErrorHandledBySDK));
        if (null != mTransactionFlow)
        	mTransactionFlow.finishActivity();
    }

    /**
     * Each retry press calls this method again and so repeats the network check; the negative
     * button aborts with TransactionCancelledBecauseOfNoNetwork through onAbortWhenUserCancel.
     */
    public void processPayment() {

        if (!SDKCore.isNetworkAvailable()) {
            Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "processPayment: network not available. Hence showing retry dialog");
            mDialogManager.showRetryDialog(mTransactionFlow.getActivity(), true,
                    new SDKUIAlertDialogPresenter.SDKDialogListenerAdapter() {
                        @Override
                        public void onPositiveButtonClick() {
                            Logging.d(LOG_TAG, "processPayment noNetwork retry dialog onPositiveButtonClick");
                            processPayment();
                        }

                        @Override
                        public void onNegativeButtonClick() {
                            Logging.e(LOG_TAG, "processPayment noNetwork retry dialog onNegativeButtonClick");

                            onAbortWhenUserCancel(new PPError<>(PaymentErrors.TransactionCancelledBecauseOfNoNetwork));

                        }
                    });
        } else {
            processPaymentInternal();
        }
    }

    /**
     * Shows the processing dialog before the call. A success is copied into a PaymentResponseImpl
     * and passed to handlePayResponse. An error is tagged AuthorizePayment, so a token resume goes
     * back to onSuccessfulCardRead.
     */
    private void processPaymentInternal() {
        showProcessPaymentDialog();

        mTransactionManager.processPayment(new DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>>() {
            @Override
            public void onSuccess(final PaymentResponse response) {
                PaymentResponseImpl paymentResponse = new PaymentResponseImpl(response);
                handlePayResponse(paymentResponse);
            }

            @Override
            public void onError(PPError<PaymentErrors> error) {
                Logging.e(LOG_TAG, "processPaymentInternal processPayment onError. Error: " + error.getErrorCode());
                handlePaymentError(error,TransactionManagerRequestType.AuthorizePayment);
            }
        });
    }

    public void showProcessPaymentDialog() {
        mDialogManager.showProcessPaymentDialog(mTransactionFlow.getActivity());
    }

    /**
     * Needs the session to already hold a pay response; its record and the session bitmap are sent
     * to the manager. Errors are tagged FinalizePayment, so a token resume calls this method
     * again.
     */
    public void finalizePayment() {
        mDialogManager.showTransactionCompletingAlertDialog(mTransactionFlow.getActivity());
        TransactionSession transactionSession = mTransactionSession;
        TransactionManager.PaymentResponse payResponse = transactionSession.getPayResponse();
        mTransactionManager.finalizePayment(payResponse.getTransactionRecord(), transactionSession.getBitmap(),
                new DefaultResponseHandler<PaymentResponse, PPError<PaymentErrors>>() {
                    @Override
                    public void onSuccess(final PaymentResponse response) {
                        PaymentResponseImpl paymentResponse = new PaymentResponseImpl(response);
                        handleFinalizeResponse(paymentResponse);
                    }

                    @Override
                    public void onError(PPError<PaymentErrors> error) {
                        Logging.e(LOG_TAG, "finalizePayment: onError. Error: " + error.getErrorCode());
                        handlePaymentError(error,TransactionManagerRequestType.FinalizePayment);
                    }
                });
    }

    public void startTransactionFlow(){
        Logging.d(LOG_TAG, "startTransactionFlow");
        onStartOfTransactionFlow();
    }

    /**
     * Empty here; a subclass overrides it if it needs the behaviour.
     */
    public void showReceiptOptionsDialog() {
    }

    /**
     * Handle UI when idle state is triggered.
     */
    public void showIdleStateDialog() {
    }

    /**
     * The "570065" detail code is checked before the warning test, so it always finishes with a
     * failure. An error whose detailed message carries a txnHandle counts as success with warning:
     * its record becomes the session's response and the transaction completes.
     */
    public void onTransactionFail(PPError<PaymentErrors> ppError) {
        Logging.e(LOG_TAG, "onTransactionFail Error: " + ppError.getErrorCode());
        mDialogManager.clearAnyDialog();

        // Runs before the 570065 test, so even that path may store a txnHandle record on the
        // session before finishing with failure.
        boolean isSuccessWithWarning = checkIsSuccessWithWarning(ppError);
        if ("570065".equals(ppError.getDetailErrorCode())) {
            informFailureAndFinish(ppError);
        } else {
            if (!isSuccessWithWarning) {
                // ErrorHandledBySDK skips further dialogs and finishes straight away.
                if (PaymentErrors.ErrorHandledBySDK.equals(ppError.getErrorCode())) {
                    informFailureAndFinish(ppError);
                } else if (null == mTransactionSession.getPayResponse()) { //not failed at finalize
                    onMTPFailed(ppError);
                } else {
                    onFinalizeFailed(ppError);
                }
            } else {
                onTransactionComplete();
            }
        }
    }

    /**
     * The error code is tested for null first so the later equals calls are safe. Each detail-code
     * test guards against null too. Every branch except 600020 and the final else uses the shared
     * listener, which finishes with failure on the positive button.
     */
    private void onMTPFailed(PPError<PaymentErrors> ppError) {
        Logging.e(LOG_TAG, "onMTPFailed Error: " + ppError.getErrorCode());
        SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener = buildMTPFailedDialogAdapter(ppError);
        if (ppError.getErrorCode() == null) {
            mDialogManager.showGenericError(mTransactionFlow.getActivity(), listener);
        } else if (ppError.getErrorCode().equals(PaymentErrors.UnknownLocationError)) {
        	mDialogManager.showLocationDisabledError(mTransactionFlow.getActivity(), listener);
        } else if (ppError.getDetailErrorCode() != null && ppError.getDetailErrorCode().equals("01016")) {
        	mDialogManager.showNoNetworkConnectionDialog(mTransactionFlow.getActivity(), listener);
        } else if (ppError.getDetailErrorCode() != null && ppError.getDetailErrorCode().equals(InvoiceNumberAlreadyExists)) {
	    	mDialogManager.showServerErrorMessage(mTransactionFlow.getActivity(), ppError, listener);
        } else if (ppError.getDetailErrorCode() != null && ppError.getDetailErrorCode().equals("600152")) {
        	mDialogManager.showCardReaderBlockedError(mTransactionFlow.getActivity(), listener);
        } else if (ppError.getDetailErrorCode() != null && ppError.getDetailErrorCode().equals("600020")) {
            handleCardIssuerNotAcceptedError(ppError);
        } else if (ppError.getDetailErrorCode() != null && ppError.getDetailErrorCode().equals("600153")) {
        	mDialogManager.showRefundIncorrectCardDialog(mTransactionFlow.getActivity(), listener);
        } else {
            handleUnknownMTPError(ppError);
        }
    }

    /**
     * Only the negative button is handled, and it ends as a decline (onSwipeDecline) rather than a
     * failure.
     */
    private void handleCardIssuerNotAcceptedError(final PPError<PaymentErrors> ppError) {
        Logging.e(LOG_TAG, "handleCardIssuerNotAcceptedError Error: " + ppError.getErrorCode());
        mDialogManager.showCardIssuerNotAcceptedDialog(mTransactionFlow.getActivity(), new SDKUIAlertDialogPresenter.SDKDialogListenerAdapter() {
            public void onNegativeButtonClick() {
                informDeclineAndFinish(ppError);
            }
        });
    }

    /**
     * Retry goes back through processPayment, so the network check runs again; cancelling finishes
     * with the original error.
     */
    public void handleUnknownMTPError(final PPError<PaymentErrors> ppError) {
        Logging.e(LOG_TAG, "handleUnKnownMTPError Error: " + ppError.getErrorCode() + ". Showing retry dialog");

        mDialogManager.showRetryDialog(mTransactionFlow.getActivity(), false, new SDKUIAlertDialogPresenter.SDKDialogListenerAdapter() {
            @Override
            public void onPositiveButtonClick() {
                processPayment();
            }

            @Override
            public void onNegativeButtonClick() {
                Logging.e(LOG_TAG, "handleUnknownMTPError retry dialog onNegativebuttonClick");
                informFailureAndFinish(ppError);
            }
        });
    }

    private SDKUIAlertDialogPresenter.SDKDialogListenerAdapter buildMTPFailedDialogAdapter(final PPError<PaymentErrors> ppError) {
        return new SDKUIAlertDialogPresenter.SDKDialogListenerAdapter() {
            @Override
            public void onPositiveButtonClick() {
                informFailureAndFinish(ppError);
            }
        };
    }

    /**
     * Tells the manager about the failure before reporting it, the same order
     * informDeclineAndFinish uses for a decline.
     */
    public void informFailureAndFinish(PPError<PaymentErrors> ppError) {
        mTransactionManager.onSwipeMTPFailure();
        finishActivity(ppError);
    }

    protected void informDeclineAndFinish(PPError<PaymentErrors> ppError) {
        mTransactionManager.onSwipeDecline();
        finishActivity(ppError);
    }

    /**
     * Reports to the transaction response listener when one is set, otherwise to the cash/check
     * refund listener; one of the two must be present.
     */
    private void finishActivity(PPError<PaymentErrors> ppError) {
        if (null != mTransactionSession.getTransactionResponseListener())
            mTransactionSession.getTransactionResponseListener().onError(ppError);
        else
            mTransactionSession.getCashorCheckRefundResponseListener().onError(ppError);
        
        mTransactionFlow.finishActivity();
    }

    /**
     * True whenever a txnHandle value can be read from the detailed message, whatever the error
     * code says; a record with that handle is then set as the session's response.
     */
    private boolean checkIsSuccessWithWarning(PPError<PaymentErrors> ppError) {
        String detailedMessage = ppError.getDetailedMessage();
        // Example: a detailed message "txnHandle=ABC&x=1" gives handle "ABC", and a new record
        // carrying only that handle becomes the session response.
        String txHandle = tryParseTxHandle(detailedMessage);
        boolean isSuccessWithWarning = false;
        if (null != txHandle) {
            TransactionRecordImpl transactionRecord = new TransactionRecordImpl();
            transactionRecord.setTransactionHandle(txHandle);
            mTransactionManager.setResponseToTransactionSession(new PaymentResponseImpl(transactionRecord));
            isSuccessWithWarning = true;
        }

        return isSuccessWithWarning;
    }

    private String tryParseTxHandle(String detailedMessage) {
        String txHandle = null;
        // The contains test skips parsing for messages without the key. A message with
        // "txnHandle=" and no value is still parsed, but the token is dropped, so the result is
        // null.
        if (StringUtil.isNotEmpty(detailedMessage) && detailedMessage.contains(TXN_HANDLE)) {
            Map<String, String> paramsMap = getNameValuePair(detailedMessage, "&");
            txHandle = paramsMap.get(TXN_HANDLE);
        }
        return txHandle;
    }

    /**
     * Registers the given handler as the listener of the current card reader event session
     *
     * @param handler the listener for card reader events
     */
    public void setCardReaderEventHandler(CardReaderEventListenerAdapter handler) {
        // When the session has no card reader event session, the handler is not registered and no
        // error is raised.
        Logging.v(LOG_TAG, "setCardReaderEventHandler handler: " + handler);
        CardReaderEventSession session = mTransactionSession.getCardReaderEventSession();
        if (null != session) {
            Logging.d(LOG_TAG, "setCardReaderEventHandler registering the listener handler: " + handler);
            session.setListener(handler);
        }
    }

    protected void removeCardReaderEventHandler() {
        Logging.v(LOG_TAG, "removeCardReaderEventHandler");
        // Clears the listener by setting null on the event session, if there is one.
        CardReaderEventSession session = mTransactionSession.getCardReaderEventSession();
        if (null != session) {
            session.setListener(null);
        }
    }

    public boolean isSignatureRequiredForSwipeTransaction() {
        Logging.v(LOG_TAG, "isSignatureRequiredForSwipeTransaction ");
        TransactionSession ts = mTransactionSession;

        // Chip, contactless, manual and cash/check transactions never need a signature here; only
        // the remaining type (a swipe) is checked against the threshold.
        if (ts.isChipTransaction() || ts.isContactLessChipTransaction())
            Logging.v(LOG_TAG, "Its contactless chip or normal chip transaction. Returning false");
        else if (ts.isContactLessMSDTransaction())
            Logging.v(LOG_TAG, "Its contactless MSD Transaction. Returning false");
        else if(ts.isManualCardTransaction())
            Logging.v(LOG_TAG, "Its manual card transaction. Returning false");
        else if(ts.isCheckOrCashTransaction())
            Logging.v(LOG_TAG, "Its cash or check transaction. Returning false");
        else if(mTransactionManager.getActiveInvoice().getGrandTotal().compareTo(SDKCore.getSignatureThreshold()) >= 0){
            Logging.d(LOG_TAG, "Amount is greater than the signature threshold limit. Returning true");
            return true;            
        }
        else
            Logging.d(LOG_TAG, "Amount is less than the signature threshold limit. Returning false");

        return false;
    }

    /**
     * Splits with String.split, so separater is a regular expression. Empty tokens and tokens
     * without "=" are skipped, and a repeated key keeps its last value. Each kept token is split
     * on every "="; "a=b=c" gives key "a" and value "b". A token such as "a=" splits to one
     * element and is skipped.
     */
    public static Map<String, String> getNameValuePair(String postFormData, String separater) {
        Map<String, String> paramsMap = new HashMap<>();
        // "&" has no special meaning in a regular expression, so it splits literally; a null
        // postFormData throws NullPointerException, which tryParseTxHandle avoids by checking for
        // an empty message first.
        String arr[] = postFormData.split(separater);
        for (int i = 0; i < arr.length; i++) {
            String token = arr[i];
            if (token != null && token.length() != 0 && token.contains("=")) {
                String temp[] = token.split("=");
                if (temp.length > 1)
                    paramsMap.put(temp[0], temp[1]);
            }
        }
        return paramsMap;
    }
    /**
     * Shows the refund dialog first. A cash/check refund listener on the session selects the
     * cash/check path, keyed by the id of the invoice in the session's transaction record;
     * otherwise it runs a card refund through RefundHandler.
     */
    public void doRefund() {
        mDialogManager.showRefundProcessingDialog(mTransactionFlow.getActivity());
        Logging.v(LOG_TAG, "doRefund");

        TransactionSession session = mTransactionSession;
            if (null != session.getCashorCheckRefundResponseListener()) {
                mTransactionManager.doCashOrCheckRefund(session.getTransactionRecord().getInvoice().getId(), new DefaultResponseHandler<InvoiceStatus, PPError<PaymentErrors>>() {
                    @Override
                    public void onSuccess(final InvoiceStatus response) {
                        // Stores the returned invoice status on the session before completing, so
                        // the completion hook can read it.
                        mTransactionManager.setCashCheckRefundResponseToTransactionSession(response);
                        onRefundSuccess();
                    }

                    @Override
                    public void onError(PPError<PaymentErrors> error) {
                        Logging.e(LOG_TAG, "doRefund doCashOrCheckRefund onError: Error: " + error.getErrorCode());
                        onRefundFail(error);
                    }
                });
            } else {
                mTransactionManager.doRefund(new RefundHandler());
            }
    }
    
    private void onRefundSuccess() {
        onTransactionComplete();
    }

    /**
     * A session-timeout detail code clears dialogs and hands a PerformRefund TokenExpiration to
     * the session's controller, so continuing reruns doRefund; any other error goes through
     * onTransactionFail.
     */
    private void onRefundFail(PPError<PaymentErrors> ppError) {
        Logging.e(LOG_TAG, "onRefundFail reportErrorBackToApplication");
        if(MerchantUtil.isSessionTimeOutError(ppError.getDetailErrorCode())){
            mDialogManager.clearAnyDialog();
    		mTransactionSession.getTransactionController().onTokenExpired(mTransactionFlow.getActivity(),onTokenExpired(TransactionManagerRequestType.PerformRefund));
        }
        else {
            onTransactionFail(ppError);
        }
    }
    
	public void clearDialog() {
		mDialogManager.clearAnyDialog();		
	}
	
    /**
     * Called when the transaction is finished successfully. <br>
     * Indicates that a transaction has been completed. <br>
     *
     * @return void
     */
    public abstract void onTransactionComplete();

    /**
     * Called when the transaction is cancelled. <br>
     * Indicates that a transaction has been cancelled
     *
     * @return void
     */
    public abstract void onTransactionCancel();

    /**
     * Called when the transaction flow starts. <br>
     * This is where UI components can be reset or fresh view can be presented. API should only be used internally within the SDK
     *
     * @return void
     */
    public abstract void onStartOfTransactionFlow();
    
    public void showPaymentInitiatingDialog() {
        mDialogManager.showPaymentInitiatingDialog(mTransactionFlow.getActivity());
    }
    
    /**
     * Called with the processPayment result; the subclass decides whether to collect a signature
     * or finalize.
     */
    public abstract void handlePayResponse(PaymentResponse response);

    public abstract void handleFinalizeResponse(PaymentResponse response);
    
    /**
     * Called from onTransactionFail when the session already holds a pay response, that is, for a
     * failure after the payment step.
     */
    public abstract void onFinalizeFailed(PPError<PaymentErrors> ppError);

    /**
     * Also the resume point for AuthorizePayment and PerformEligibilityCheck after a token
     * refresh.
     */
    public abstract void onSuccessfulCardRead();

    /**
     * Reached on a cancelled no-network retry and on an aborted token resume, each time with a
     * specific PaymentErrors value.
     */
    public abstract void onAbortWhenUserCancel(PPError<PaymentErrors> error);
    
    public void showRefundInitiationDialog() {
        mDialogManager.showRefundInitiationDialog(mTransactionFlow.getActivity());
    }
    
/**
 * Called when the a new payment reader is connected to the device. <br>
 * This API should only be used internally within the SDK
 *
 * @param readerTypes		{@link CardReaderListener.ReaderTypes}
 * @param readerConnectionTypes 	{@link CardReaderListener.ReaderConnectionTypes}
 * @return void
 */ 
    @Override
    public void onPaymentReaderConnected(CardReaderListener.ReaderTypes readerTypes, CardReaderListener.ReaderConnectionTypes readerConnectionTypes) {
        // Do nothing. SDKUI logic
    }

    /**
     * Called when a payment reader is disconnected from the device. <br>
     *
     * @param readerTypes
     *            {@link CardReaderListener.ReaderTypes} this value
     *            indicates the reader type which got disconnected
     * @return void
     */
    @Override
    public abstract void onPaymentReaderDisconnected(CardReaderListener.ReaderTypes readerTypes);

    public void showWaitingForSignatureDialogOnReader() {
        mDialogManager.showWaitingForSignatureDialogOnReader();
    }

    public abstract void cancelTransactionOnSignatureScreen();
    
    @Override
    public void onConnectedReaderNeedsSoftwareUpdate(boolean isOptional){
    	//Dummy Implementation
    }
    
    @Override
   	public void onConnectedReaderSoftwareUpdateComplete() {
    	//Dummy Implementation
    }
    /**
     * Compares the detail code with "520003"; the detail code must be non-null.
     */
    private boolean isSessionTimeOutError(PPError<PaymentErrors> error) {
        boolean isSessionTimedOut = error.getDetailErrorCode().equals("520003");
        Logging.d(LOG_TAG, "isSessionTimeOutError: " + isSessionTimedOut);
        return isSessionTimedOut;
    }
    
    public void onUserDecision(int decision){
		
	}
    /**
     * Builds the handler passed to the session controller's onTokenExpired; reqType sets which
     * step continueTransaction reruns.
     */
    public TokenExpirationHandler onTokenExpired(final TransactionManagerRequestType reqType) {
    	return new TokenExpiration(reqType);
    }
    
    /**
     * A declined transaction takes priority over a cancelled one; if neither flag is set, or there
     * is no invoice, the invoice is left unchanged.
     */
    protected void markInvoice(){
        InvoiceImpl invoice = mTransactionSession.getInvoice();
            if (invoice != null) {
                if (mTransactionSession.isTransactionDeclined())
                    invoice.markAsFailed();
                else if(mTransactionSession.isTransactionCancelled())
                    invoice.markAsCancelled();
            }
    }
    
    public void setPostCardInsertionHandler(){
		
	}
    
    /**
     * Marks the invoice before sendReceipt, so the receipt step sees its final failed or cancelled
     * status.
     */
    public void finishSessionAndGotoReceipt() {
        mDialogManager.clearAnyDialog();
        markInvoice();
        mTransactionFlow.sendReceipt();
    }
    
    /**
     * Session timeouts always go to token expiry. Other errors reach onTransactionFail only when
     * the transaction is neither chip nor contactless MSD; for those two types this method does
     * nothing else.
     */
    private void handlePaymentError(PPError<PaymentErrors> error, TransactionManagerRequestType requestType) {
    	Logging.e(LOG_TAG, "handlePaymentError Error: " + error.getDetailErrorCode());    	
    	if(MerchantUtil.isSessionTimeOutError(error.getDetailErrorCode())){
            mDialogManager.clearAnyDialog();
    		mTransactionSession.getTransactionController().onTokenExpired(mTransactionFlow.getActivity(),onTokenExpired(requestType));
    	} else if (!mTransactionSession.isChipTransaction() && !mTransactionSession.isContactLessMSDTransaction()){
    		onTransactionFail(error);
    	}
    }

}
