/*
 * Implements the dialog interface for swipe payments without showing any UI. Only three requests
 * have an effect: a payment starting to process, an amount that is too low and an amount that is
 * too high. Each of these logs its own swipe tracking link through the tracking service held in
 * the one field. Every other request is accepted and ignored. The Activity, amount and listener
 * arguments are never read, so the calls need no particular order.
 */
package com.paypal.merchant.sdk.internal.ui.dialogs;

import android.app.Activity;

import com.paypal.merchant.sdk.CardReaderBatteryListener;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.tracking.TrackingLinks;
import com.paypal.merchant.sdk.internal.tracking.TrackingService;
import com.paypal.merchant.sdk.internal.ui.SDKUITransactionController;
import com.paypal.merchant.sdk.internal.ui.interfaces.SDKDialogInterface;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Every method returns at once. None of them touches the Activity, so no work is posted to the UI
 * thread.
 */
public class SDKSwipeTrackingView implements SDKDialogInterface {
    /**
     * Obtained once, when the view is constructed. All three logging methods report through this
     * same reference.
     */
    private final TrackingService trackingService = TrackingService.getInstance();

    @Override
    public void showProcessPaymentDialog(Activity activity) {
        // The only effect is logging SwipeProcessing. The activity is not used.
        trackingService.logLink(TrackingLinks.Payment.SwipeProcessing);
    }

    @Override
    public void showSwipeCardDialog(Activity activity) {}

    @Override
    public void showRemoveCardDialog(Activity activity) {}

    @Override
    public void showAmountTooLowDialog(Activity activity, boolean showRetryButton, BigDecimal amount,  SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {
        // Only the SwipeAmountTooLow link is recorded. showRetryButton, amount and listener are
        // ignored, so no onPositiveButtonClick, onNegativeButtonClick or onCancelled ever comes
        // back to the caller from here.
        trackingService.logLink(TrackingLinks.Payment.SwipeAmountTooLow);
    }

    @Override
    public void showAmountTooHighDialog(Activity activity, BigDecimal amount, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {
        // The same pattern as the too-low case, logging SwipeAmountTooHigh. The listener is never
        // called.
        trackingService.logLink(TrackingLinks.Payment.SwipeAmountTooHigh);
    }

    @Override
    public void showWaitingForSignatureDialogOnReader() { }

    @Override
    public void showTransactionCancellingDialog(Activity activity) {}

    @Override
    public void showServerErrorMessage(Activity activity, PPError<TransactionManager.PaymentErrors> error, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {}

    @Override
    public void showSoftwareUpdateDialogOnReader(Activity activity, int categoryId) {}

    @Override
    public void showRetryDialog(Activity activity, boolean isFB, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {}

    @Override
    public void showInsertOrSwipeDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {}

    @Override
    public void showGenericError(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {}

    @Override
    public void showTransactionCancelAlertDialog(Activity activity) {}

    @Override
    public void showTransactionDeclineAlertDialog(final Activity activity) {}

    @Override
    public void showSwipeNotAllowedDialogWithCancelOption(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {}

    @Override
    public void showSwipeNotAllowedDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {}

    @Override
    public void showReceiptOptionsDialogOnReader() {}

    @Override
    public void showReaderNotConnectedDialog(Activity activity, boolean showRetryButton, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {}

    @Override
    public void showPinVerifiedDialog(Activity activity) {}

    @Override
    public void showPinNeededDialog(final Activity activity, BigDecimal amount) {}

    @Override
    public void showPinLastAttemptDialog(Activity activity) {}

    @Override
    public void showPinBlockedDialog(final Activity activity) {}

    @Override
    public void showPaymentInitiatingDialog(final Activity activity) {}

    @Override
    public void showNoNetworkConnectionDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {}

    @Override
    public void showMultiAppSelectionDialog(final Activity activity, final ArrayList<String> appsList, final SDKUITransactionController uiTransactionController) {}

    @Override
    public void showLocationDisabledError(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {}

    @Override
    public void showLowBatteryAlertDialog(Activity activity) {}

    @Override
    public void showIncorrectPinDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {}

    @Override
    public void showIdleStateDialogOnReader(int remainingTime, CardReaderBatteryListener.CardReaderBatteryEvents batteryState) {}

    @Override
    public void showTransactionCompletingAlertDialog(final Activity activity) {}

    @Override
    public void showTransactionFailedAlertDialog(final Activity activity) {}

    @Override
    public void showTransactionCompleteAlertDialog(Activity activity, BigDecimal amount) {}

    @Override
    public void showRefundInitiationDialog(final Activity activity) {}

    @Override
    public void showInsertCardDialogOnlyOnReader() {}

    @Override
    public void showRefundProcessingDialog(final Activity activity) {}

    @Override
    public void showFallbackToContactTransactionDialog(final Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {}

    @Override
    public void showFallbackCardInsertDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {}

    @Override
    public void showRefundFailedDialog(Activity activity) {}

    @Override
    public boolean isReaderViewAdded() {
        // Always false, because this class never adds a reader view.
        return false;
    }

    @Override
    public void clearAnyDialog() {}

    @Override
    public void showRefundSuccessfulDialog(Activity activity, BigDecimal amount) {}

    @Override
    public void showRefundIncorrectCardDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {}

    @Override
    public void showCardIssuerNotAcceptedDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {}

    @Override
    public void showCardReaderBlockedError(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {}

    @Override
    public void showBrokenChipDialog(Activity activity, boolean showFallbackAllowed) {}

    @Override
    public void showTerminalHardwareErrorDialog() {}

    @Override
    public void showTapInsertOrSwipeDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {}

    @Override
    public void showContactlessTapRetry(Activity activity, boolean isRetryable, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {}

    @Override
    public void showContactlessTimeoutMessageOnReader() {}

    /**
     * Reader-side display requests like this one, which take no arguments, are no-ops as well.
     */
    @Override
    public void showAmountDialogOnReader() {}
}
