/*
 * Gives every request of the dialog interface an empty body, so a view for a reader's display
 * overrides only the requests it can show and silently ignores the rest. The one method with a
 * result reports true for isReaderViewAdded whatever the instance, and the dialog manager answers
 * that question from its own field instead. A registered instance of this class itself would take
 * every call and show nothing.
 */
package com.paypal.merchant.sdk.internal.ui.dialogs;

import android.app.Activity;

import com.paypal.merchant.sdk.CardReaderBatteryListener;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.ui.SDKUITransactionController;
import com.paypal.merchant.sdk.internal.ui.interfaces.SDKDialogInterface;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Base of the views for a reader's own display. Every dialog shows nothing here; a reader view
 * overrides the ones it has something to show for.
 */
public class SDKReaderDialogViewAdapter implements SDKDialogInterface {

    /**
     * True for every instance, including subclasses that do not override it.
     */
    @Override
    public boolean isReaderViewAdded() {
        return true;
    }

    @Override
    public void showTransactionCompletingAlertDialog(Activity activity) {
    }

    @Override
    public void showTransactionCompleteAlertDialog(Activity activity, BigDecimal amount) {
    }

    @Override
    public void showTransactionCancelAlertDialog(Activity activity) {
    }

    @Override
    public void showTransactionFailedAlertDialog(Activity activity) {
    }

    @Override
    public void showTransactionDeclineAlertDialog(Activity activity) {
    }

    /**
     * The reader view keeps this default, so nothing appears on the reader while a cancel runs.
     */
    @Override
    public void showTransactionCancellingDialog(Activity activity) {
    }

    @Override
    public void showLowBatteryAlertDialog(Activity activity) {
    }

    @Override
    public void showInsertOrSwipeDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter cancelListener) {
    }

    @Override
    public void showProcessPaymentDialog(Activity activity) {
    }

    /**
     * Also empty in the reader view, so the reader never offers an app choice.
     */
    @Override
    public void showMultiAppSelectionDialog(Activity activity, ArrayList<String> appNames, SDKUITransactionController transactionController) {
    }

    /**
     * Also left empty in the reader view.
     */
    @Override
    public void showReaderNotConnectedDialog(Activity activity, boolean cancelable, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter cancelListener) {
    }

    /**
     * This and the four PIN requests after it stay empty in the reader view.
     */
    @Override
    public void showIncorrectPinDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter cancelListener) {
    }

    @Override
    public void showPinLastAttemptDialog(Activity activity) {
    }

    @Override
    public void showPinBlockedDialog(Activity activity) {
    }

    @Override
    public void showPinVerifiedDialog(Activity activity) {
    }

    @Override
    public void showPinNeededDialog(Activity activity, BigDecimal amount) {
    }

    /**
     * Payment initiation, and below it refund failure and refund initiation, stay empty in the
     * reader view.
     */
    @Override
    public void showPaymentInitiatingDialog(Activity activity) {
    }

    @Override
    public void showFallbackCardInsertDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter cancelListener) {
    }

    @Override
    public void showRefundFailedDialog(Activity activity) {
    }

    @Override
    public void showRefundInitiationDialog(Activity activity) {
    }

    @Override
    public void showRefundProcessingDialog(Activity activity) {
    }

    @Override
    public void showRefundSuccessfulDialog(Activity activity, BigDecimal amount) {
    }

    /**
     * Also empty in the reader view, and its listener goes unused.
     */
    @Override
    public void showRefundIncorrectCardDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter cancelListener) {
    }

    /**
     * The int is named batteryLevel here, but the reader view reads it as a string resource id.
     */
    @Override
    public void showSoftwareUpdateDialogOnReader(Activity activity, int batteryLevel) {
    }

    @Override
    public void showSwipeNotAllowedDialogWithCancelOption(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter sdkDialogListenerAdapter) {
    }

    @Override
    public void showSwipeNotAllowedDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter sdkDialogListenerAdapter) {
    }

    @Override
    public void showTapInsertOrSwipeDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter sdkDialogListenerAdapter) {
    }

    /**
     * The reader view keeps this empty and shows nothing for it.
     */
    @Override
    public void showSwipeCardDialog(Activity activity) {
    }

    @Override
    public void showRemoveCardDialog(Activity activity) {
    }

    @Override
    public void showFallbackToContactTransactionDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter sdkDialogListenerAdapter) {
    }

    @Override
    public void showTerminalHardwareErrorDialog() {
    }

    /**
     * The flag's name says nothing; the reader view treats it as whether swiping is allowed.
     */
    @Override
    public void showBrokenChipDialog(Activity activity, boolean b) {
    }

    /**
     * Card issuer refusal keeps this empty default in the reader view.
     */
    @Override
    public void showCardIssuerNotAcceptedDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter sdkDialogListenerAdapter) {
    }

    @Override
    public void showWaitingForSignatureDialogOnReader() {
    }

    @Override
    public void showIdleStateDialogOnReader(int batteryLevel, CardReaderBatteryListener.CardReaderBatteryEvents batteryState) {
    }

    /**
     * Server, reader-blocked, location, generic and network errors all keep these empty defaults
     * in the reader view, so the reader shows none of them.
     */
    @Override
    public void showServerErrorMessage(Activity activity, PPError<TransactionManager.PaymentErrors> error, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter cancelListener) {
    }

    @Override
    public void showCardReaderBlockedError(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {
    }

    @Override
    public void showLocationDisabledError(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {
    }

    @Override
    public void showGenericError(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {
    }

    @Override
    public void showNoNetworkConnectionDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter cancelListener) {
    }

    @Override
    public void showReceiptOptionsDialogOnReader() {
    }

    /**
     * The reader view overrides this and reads cancelable as whether swiping is allowed.
     */
    @Override
    public void showContactlessTapRetry(Activity activity, boolean cancelable, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter cancelListener) {
    }

    /**
     * The reader view keeps this empty, so clearing dialogs does nothing on the reader's display.
     */
    @Override
    public void clearAnyDialog() {
    }

    /**
     * The reader view overrides this with the current transaction session's amount.
     */
    @Override
    public void showAmountDialogOnReader() {
    }

    /**
     * Both amount limit checks stay empty in the reader view.
     */
    @Override
    public void showAmountTooLowDialog(Activity activity, boolean cancelable, BigDecimal minAmount, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {
    }

    @Override
    public void showAmountTooHighDialog(Activity activity, BigDecimal maxAmount, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {
    }

    @Override
    public void showInsertCardDialogOnlyOnReader() {
    }

    /**
     * Retry prompts also show nothing in the reader view.
     */
    @Override
    public void showRetryDialog(Activity activity, boolean cancelable, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter cancelListener) {
    }

    @Override
    public void showContactlessTimeoutMessageOnReader() {
    }
}
