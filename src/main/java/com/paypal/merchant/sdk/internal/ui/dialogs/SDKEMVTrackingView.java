/*
 * Implements the SDK dialog interface without drawing anything. Each dialog request either returns
 * at once or records exactly one payment tracking link through a tracking service that is looked
 * up once in the constructor and shared by every logging method. Activities, amounts, flags and
 * listener adapters are accepted only to match the interface and are never read. No listener
 * adapter is ever called back from here, and no UI state is kept apart from the service reference.
 */
package com.paypal.merchant.sdk.internal.ui.dialogs;

import android.app.Activity;

import com.paypal.merchant.sdk.CardReaderBatteryListener;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.tracking.TrackingLinks;
import com.paypal.merchant.sdk.internal.tracking.TrackingService;
import com.paypal.merchant.sdk.internal.ui.SDKUITransactionController;
import com.paypal.merchant.sdk.internal.ui.interfaces.SDKDialogInterface;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Dialog view that shows nothing and only logs EMV tracking links for the dialogs it is asked to show.
 */
public class SDKEMVTrackingView implements SDKDialogInterface {

    /**
     * Set once from SDKCore at construction and never replaced; every logging method below writes
     * through this one reference.
     */
    private final TrackingService trackingService;

    /**
     * There are no arguments, so the tracking service must already be available from SDKCore when
     * the view is created, because later calls reuse whatever this lookup returned.
     */
    public SDKEMVTrackingView() {
        this.trackingService = SDKCore.getTrackingService();
    }

    /**
     * Reader-only prompts like this one have no tracking link in this view, so the call has no
     * effect.
     */
    @Override
    public void showInsertCardDialogOnlyOnReader() {
        // do nothing
    }

    @Override
    public void showPinVerifiedDialog(Activity activity) {
        // Records that the PIN step succeeded; the activity is ignored because nothing is shown.
        trackingService.logLink(TrackingLinks.Payment.EMVPinOk);
    }

    @Override
    public void showPinNeededDialog(Activity activity, BigDecimal amount) {
        // The amount is not logged, only the fact that a PIN prompt was requested.
        trackingService.logLink(TrackingLinks.Payment.EMVEnterPin);
    }

    @Override
    public void showIncorrectPinDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter sdkDialogListenerAdapter) {
        // The listener adapter is dropped without being called, so nothing is reported back to the
        // caller.
        trackingService.logLink(TrackingLinks.Payment.EMVPinWrong);
    }

    @Override
    public void showPinBlockedDialog(Activity activity) {
        trackingService.logLink(TrackingLinks.Payment.EMVPinBlocked);
    }

    /**
     * The battery value and event are ignored, so idle-state updates leave no tracking entry.
     */
    @Override
    public void showIdleStateDialogOnReader(int batteryEventValue, CardReaderBatteryListener.CardReaderBatteryEvents cardReaderBatteryEvent) {
        // do nothing
    }

    @Override
    public void showPaymentInitiatingDialog(Activity activity) {
        // do nothing
    }

    @Override
    public void showProcessPaymentDialog(Activity activity) {
        // One link per call, with no check against logging the same processing step twice.
        trackingService.logLink(TrackingLinks.Payment.EMVProcessing);
    }

    @Override
    public void showPinLastAttemptDialog(Activity activity) {
        trackingService.logLink(TrackingLinks.Payment.EMVPinLastAttempt);
    }

    @Override
    public void showSoftwareUpdateDialogOnReader(Activity activity, int timeout) {
        // do nothing
    }

    @Override
    public void showTransactionCancelAlertDialog(Activity activity) {
        // Only the cancel alert is tracked; the in-progress cancelling dialog below logs nothing.
        trackingService.logLink(TrackingLinks.Payment.EMVTransactionCancel);
    }

    @Override
    public void showTransactionCancellingDialog(Activity activity) {
        // do nothing
    }

    @Override
    public void showTransactionDeclineAlertDialog(Activity activity) {
        trackingService.logLink(TrackingLinks.Payment.EMVTransactionDecline);
    }

    @Override
    public void showRemoveCardDialog(Activity activity) {
        trackingService.logLink(TrackingLinks.Payment.EMVRemoveCard);
    }

    @Override
    public void showWaitingForSignatureDialogOnReader() {
        // do nothing
    }

    @Override
    public void showTransactionFailedAlertDialog(Activity activity) {
        trackingService.logLink(TrackingLinks.Payment.EMVTransactionFailed);
    }

    /**
     * Unlike the failure and decline alerts, a completed transaction records no link here, and the
     * amount is unused.
     */
    @Override
    public void showTransactionCompleteAlertDialog(Activity activity, BigDecimal amount) {
        // do nothing
    }

    @Override
    public void showLowBatteryAlertDialog(Activity activity) {
        trackingService.logLink(TrackingLinks.Payment.EMVLowBattery);
    }

    /**
     * The refund processing, success and failure methods each log their own link, so the three
     * refund outcomes stay apart in tracking; refunded amounts are not part of the log.
     */
    @Override
    public void showRefundProcessingDialog(Activity activity) {
        trackingService.logLink(TrackingLinks.Payment.EMVTransactionRefundProcessing);
    }

    @Override
    public void showRefundSuccessfulDialog(Activity activity, BigDecimal refundedAmount) {
        trackingService.logLink(TrackingLinks.Payment.EMVTransactionRefundSuccess);
    }

    @Override
    public void showRefundFailedDialog(Activity activity) {
        trackingService.logLink(TrackingLinks.Payment.EMVTransactionRefundFailed);
    }

    @Override
    public void showGenericError(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter sdkDialogListenerAdapter) {
        // do nothing
    }

    @Override
    public void showNoNetworkConnectionDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter dialogListenerAdapter) {
        // do nothing
    }

    @Override
    public void showLocationDisabledError(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter sdkDialogListenerAdapter) {
        // do nothing
    }

    @Override
    public void showServerErrorMessage(Activity activity, PPError<TransactionManager.PaymentErrors> error, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter sdkDialogListenerAdapter) {
        // do nothing
    }

    @Override
    public void showRefundIncorrectCardDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter sdkDialogListenerAdapter) {
        // do nothing
    }

    /**
     * Returns false unconditionally because this view never attaches anything to the reader.
     */
    @Override
    public boolean isReaderViewAdded() {
        return false;
    }

    @Override
    public void clearAnyDialog() {
        // do nothing
    }

    @Override
    public void showRefundInitiationDialog(Activity activity) {
        // do nothing
    }

    @Override
    public void showReaderNotConnectedDialog(Activity activity, boolean hasNoRetry, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter dialogListenerAdapter) {
        // do nothing
    }

    @Override
    public void showCardIssuerNotAcceptedDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter sdkDialogListenerAdapter) {
        // do nothing
    }

    @Override
    public void showFallbackCardInsertDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter sdkDialogListenerAdapter) {
        // do nothing
    }

    @Override
    public void showTerminalHardwareErrorDialog() {
        // do nothing
    }

    @Override
    public void showAmountDialogOnReader() {
        // do nothing
    }

    @Override
    public void showCardReaderBlockedError(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter sdkDialogListenerAdapter) {
        // do nothing
    }

    @Override
    public void showSwipeCardDialog(Activity activity) {
        // do nothing
    }

    @Override
    public void showSwipeNotAllowedDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter sdkDialogListenerAdapter) {
        // do nothing
    }

    @Override
    public void showReceiptOptionsDialogOnReader() {
        // do nothing
    }

    @Override
    public void showRetryDialog(Activity activity, boolean hasnoretry, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter dialogListenerAdapter) {
        // do nothing
    }

    /**
     * Logs a different link from the tap-insert-or-swipe variant below, so the two card-entry
     * prompts can be told apart.
     */
    @Override
    public void showInsertOrSwipeDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter sdkDialogListenerAdapter) {
        trackingService.logLink(TrackingLinks.Payment.EMVInsertOrSwipeCard);
    }

    @Override
    public void showTapInsertOrSwipeDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter adapter) {
        trackingService.logLink(TrackingLinks.Payment.EMVInsertTapOrSwipeCard);
    }

    @Override
    public void showMultiAppSelectionDialog(Activity activity, ArrayList<String> displayStringArray, SDKUITransactionController forwardercallbacks) {
        // do nothing
    }

    /**
     * The swipe-allowed flag does not change which link is logged; both cases record the same
     * retry link.
     */
    @Override
    public void showContactlessTapRetry(Activity activity, boolean isSwipeAllowedWithContactless, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter sdkDialogListenerAdapter) {
        trackingService.logLink(TrackingLinks.Payment.EMVContactlessTapRetry);
    }

    /**
     * As with the contactless retry, the swipe-allowed flag has no effect on the logged link.
     */
    @Override
    public void showBrokenChipDialog(Activity activity, boolean isSwipeAllowedWithBrokenChip) {
        trackingService.logLink(TrackingLinks.Payment.EMVBrokenChip);
    }

    @Override
    public void showSwipeNotAllowedDialogWithCancelOption(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter sdkDialogListenerAdapter) {
        // do nothing
    }

    /**
     * Takes no activity, yet unlike most other reader-side prompts in this view it still logs a
     * link.
     */
    @Override
    public void showContactlessTimeoutMessageOnReader() {
        trackingService.logLink(TrackingLinks.Payment.EMVContactlessTimeout);
    }

    @Override
    public void showFallbackToContactTransactionDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter adapter) {
        trackingService.logLink(TrackingLinks.Payment.EMVContactlessFallback);
    }

    /**
     * Neither hasNoRetry nor the amount affects the logged link; only the rejection itself is
     * recorded.
     */
    @Override
    public void showAmountTooLowDialog(Activity activity, boolean hasNoRetry, BigDecimal transactionAmount, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter dialogListenerAdapter){
        trackingService.logLink(TrackingLinks.Payment.EMVAmountTooLow);
    }

    @Override
    public void showAmountTooHighDialog(Activity activity, BigDecimal transactionAmount, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter dialogListenerAdapter) {
        trackingService.logLink(TrackingLinks.Payment.EMVAmountTooHigh);
    }

    /**
     * Logs EMVProcessingDNRCard rather than the EMVProcessing link used by
     * showProcessPaymentDialog, keeping this completing path separate from ordinary processing in
     * tracking.
     */
    @Override
    public void showTransactionCompletingAlertDialog(Activity activity){
        trackingService.logLink(TrackingLinks.Payment.EMVProcessingDNRCard);
    }
}
