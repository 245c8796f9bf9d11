/*
 * Declares the dialog operations the transaction UI calls to show payment, PIN, refund, reader,
 * amount and error states. Methods that build an on-screen dialog take the host Activity, and many
 * also take an SDKDialogListenerAdapter that the implementation can call back on. Methods that
 * take no Activity have no host screen passed in, and clearAnyDialog takes nothing at all.
 */
package com.paypal.merchant.sdk.internal.ui.interfaces;

import android.app.Activity;

import com.paypal.merchant.sdk.CardReaderBatteryListener;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.ui.SDKUITransactionController;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKUIAlertDialogPresenter.SDKDialogListenerAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;

public interface SDKDialogInterface {

    void showTransactionCompletingAlertDialog(Activity activity);

    /**
     * The completed amount is passed as a BigDecimal so the implementation can display it.
     */
    void showTransactionCompleteAlertDialog(Activity activity, BigDecimal amount);

    void showTransactionCancelAlertDialog(Activity activity);

    void showTransactionFailedAlertDialog(Activity activity);

    void showTransactionDeclineAlertDialog(Activity activity);

    void showTransactionCancellingDialog(Activity activity);

    void showLowBatteryAlertDialog(Activity activity);

    void showInsertOrSwipeDialog(Activity activity, SDKDialogListenerAdapter cancelListener);

    void showProcessPaymentDialog(Activity activity);

    /**
     * This method takes the transaction controller instead of a listener adapter, together with
     * the list of application names to offer.
     */
    void showMultiAppSelectionDialog(Activity activity, ArrayList<String> appNames, SDKUITransactionController transactionController);

    /**
     * The cancelable flag lets the caller decide whether this dialog may be dismissed.
     */
    void showReaderNotConnectedDialog(Activity activity, boolean cancelable, SDKDialogListenerAdapter cancelListener);

    void showIncorrectPinDialog(Activity activity, SDKDialogListenerAdapter cancelListener);

    void showPinLastAttemptDialog(Activity activity);

    void showPinBlockedDialog(Activity activity);

    void showPinVerifiedDialog(Activity activity);

    void showPinNeededDialog(Activity activity, BigDecimal amount);

    void showPaymentInitiatingDialog(Activity activity);

    void showFallbackCardInsertDialog(Activity activity, SDKDialogListenerAdapter cancelListener);

    void showRefundFailedDialog(Activity activity);

    void showRefundInitiationDialog(Activity activity);

    void showRefundProcessingDialog(Activity activity);

    void showRefundSuccessfulDialog(Activity activity, BigDecimal amount);

    void showRefundIncorrectCardDialog(Activity activity, SDKDialogListenerAdapter cancelListener);

    /**
     * Receives the reader battery level as a plain int.
     */
    void showSoftwareUpdateDialogOnReader(Activity activity, int batteryLevel);

    /**
     * This is the only query in the interface. It reports through a boolean and shows nothing.
     */
    boolean isReaderViewAdded();

    void showSwipeNotAllowedDialogWithCancelOption(Activity activity, SDKDialogListenerAdapter sdkDialogListenerAdapter);

    void showSwipeNotAllowedDialog(Activity activity, SDKDialogListenerAdapter sdkDialogListenerAdapter);

    void showTapInsertOrSwipeDialog(Activity activity, SDKDialogListenerAdapter sdkDialogListenerAdapter);

    void showSwipeCardDialog(Activity activity);

    void showRemoveCardDialog(Activity activity);

    void showFallbackToContactTransactionDialog(Activity activity, SDKDialogListenerAdapter sdkDialogListenerAdapter);

    /**
     * This method takes no Activity, like the methods that show content on the reader.
     */
    void showTerminalHardwareErrorDialog();

    void showBrokenChipDialog(Activity activity, boolean b);

    void showCardIssuerNotAcceptedDialog(Activity activity, SDKDialogListenerAdapter sdkDialogListenerAdapter);

    void showWaitingForSignatureDialogOnReader();

    /**
     * The battery level and the battery event state are passed separately.
     */
    void showIdleStateDialogOnReader(int batteryLevel, CardReaderBatteryListener.CardReaderBatteryEvents batteryState);

    /**
     * The error is typed over PaymentErrors, so only payment failures reach this dialog.
     */
    void showServerErrorMessage(Activity activity, PPError<TransactionManager.PaymentErrors> error, SDKDialogListenerAdapter cancelListener);

    void showCardReaderBlockedError(Activity activity, SDKDialogListenerAdapter listener);

    void showLocationDisabledError(Activity activity, SDKDialogListenerAdapter listener);

    void showGenericError(Activity activity, SDKDialogListenerAdapter listener);

    void showNoNetworkConnectionDialog(Activity activity, SDKDialogListenerAdapter cancelListener);

    void showReceiptOptionsDialogOnReader();

    void showContactlessTapRetry(Activity activity, boolean cancelable, SDKDialogListenerAdapter cancelListener);

    /**
     * Takes no arguments, so the implementation must track for itself whichever dialog is
     * currently shown.
     */
    void clearAnyDialog();

    void showAmountDialogOnReader();

    /**
     * The too-low variant takes a cancelable flag and the minimum amount. The too-high variant
     * below takes only the maximum amount.
     */
    void showAmountTooLowDialog(Activity activity, boolean cancelable, BigDecimal minAmount, SDKDialogListenerAdapter listener);

    void showAmountTooHighDialog(Activity activity, BigDecimal maxAmount, SDKDialogListenerAdapter listener);

    void showInsertCardDialogOnlyOnReader();

    /**
     * A final modifier on an interface parameter does not bind implementations.
     */
    void showRetryDialog(Activity activity, boolean cancelable, final SDKDialogListenerAdapter cancelListener);

    void showContactlessTimeoutMessageOnReader();
}
