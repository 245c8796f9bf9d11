/*
 * Fans each dialog request of a transaction out to every registered view, so one call from the
 * flow updates the phone screen, a reader's own display and any other view together. Every method
 * walks one list in insertion order and passes its arguments through unchanged; the caller decides
 * which dialog fits a state. At most one reader view is held: registering another takes the
 * earlier one's place, and the field holding it alone answers whether a reader view is present. A
 * view receives only the calls made after it is registered.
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
import java.util.List;

/**
 * Shows every dialog of a transaction on all the views added to it: the phone screen, the display
 * of a reader that has one, and the tracking views that log what was shown. Views are asked in the
 * order they were added.
 */
public class SDKDialogManager implements SDKDialogInterface {

    /**
     * Registered views in call order. A replaced reader view is removed and the new one appended,
     * so the reader view sits at the position of its latest registration.
     */
    private final List<SDKDialogInterface> mDialogViews = new ArrayList<SDKDialogInterface>();
    /**
     * The reader view now in the list, or null. It is kept apart so it can be swapped without
     * searching the list by type.
     */
    private SDKReaderDialogViewAdapter mReaderDialogView;

    public void addDialogView(SDKDialogInterface dialogView) {
        // There is no duplicate check, so adding the same view twice makes it receive every dialog
        // twice.
        mDialogViews.add(dialogView);
    }

    /**
     * Adds the view for the reader's own display. There is one reader, so a second reader view
     * takes the place of the first.
     */
    public void addReaderDialogView(SDKReaderDialogViewAdapter readerDialogView) {
        // Drops the earlier reader view before appending. Passing the same instance again removes
        // and re-appends it, which moves it to the end of the call order.
        if (mReaderDialogView != null) {
            mDialogViews.remove(mReaderDialogView);
        }
        mReaderDialogView = readerDialogView;
        mDialogViews.add(readerDialogView);
    }

    @Override
    public boolean isReaderViewAdded() {
        // Answers from the field and never asks the views, whose reader base class returns true
        // for isReaderViewAdded unconditionally.
        return mReaderDialogView != null;
    }

    @Override
    public void showTransactionCompletingAlertDialog(Activity activity) {
        // As in every method here, views are called one after another on the caller's thread. A
        // view that throws keeps the dialog from the views after it, and adding a view from inside
        // such a call would change the list mid-loop.
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showTransactionCompletingAlertDialog(activity);
        }
    }

    @Override
    public void showTransactionCompleteAlertDialog(Activity activity, BigDecimal amount) {
        // The amount reaches every view unchanged; the reader view ignores it and shows its
        // approved text.
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showTransactionCompleteAlertDialog(activity, amount);
        }
    }

    @Override
    public void showTransactionCancelAlertDialog(Activity activity) {
        // The reader view shows its cancelled text for this request.
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showTransactionCancelAlertDialog(activity);
        }
    }

    @Override
    public void showTransactionFailedAlertDialog(Activity activity) {
        // The reader view shows its transaction failed text.
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showTransactionFailedAlertDialog(activity);
        }
    }

    @Override
    public void showTransactionDeclineAlertDialog(Activity activity) {
        // The reader view shows its declined text.
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showTransactionDeclineAlertDialog(activity);
        }
    }

    @Override
    public void showTransactionCancellingDialog(Activity activity) {
        // The reader view keeps its base class's empty body here, so only the other views show a
        // cancelling dialog.
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showTransactionCancellingDialog(activity);
        }
    }

    @Override
    public void showLowBatteryAlertDialog(Activity activity) {
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showLowBatteryAlertDialog(activity);
        }
    }

    @Override
    public void showInsertOrSwipeDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter cancelListener) {
        // Every view gets the same listener instance; the reader view drops it and only shows its
        // insert-or-swipe text.
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showInsertOrSwipeDialog(activity, cancelListener);
        }
    }

    @Override
    public void showProcessPaymentDialog(Activity activity) {
        // On the reader this shows the same processing text as completing a transaction and
        // processing a refund.
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showProcessPaymentDialog(activity);
        }
    }

    @Override
    public void showMultiAppSelectionDialog(Activity activity, ArrayList<String> appNames, SDKUITransactionController transactionController) {
        // The reader view shows nothing here, so any choice among the app names is left to the
        // other views.
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showMultiAppSelectionDialog(activity, appNames, transactionController);
        }
    }

    @Override
    public void showReaderNotConnectedDialog(Activity activity, boolean cancelable, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter cancelListener) {
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showReaderNotConnectedDialog(activity, cancelable, cancelListener);
        }
    }

    @Override
    public void showIncorrectPinDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter cancelListener) {
        // This and the four PIN requests after it all keep the empty default in the reader view.
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showIncorrectPinDialog(activity, cancelListener);
        }
    }

    @Override
    public void showPinLastAttemptDialog(Activity activity) {
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showPinLastAttemptDialog(activity);
        }
    }

    @Override
    public void showPinBlockedDialog(Activity activity) {
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showPinBlockedDialog(activity);
        }
    }

    @Override
    public void showPinVerifiedDialog(Activity activity) {
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showPinVerifiedDialog(activity);
        }
    }

    @Override
    public void showPinNeededDialog(Activity activity, BigDecimal amount) {
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showPinNeededDialog(activity, amount);
        }
    }

    @Override
    public void showPaymentInitiatingDialog(Activity activity) {
        // Payment initiation shows nothing on the reader.
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showPaymentInitiatingDialog(activity);
        }
    }

    @Override
    public void showFallbackCardInsertDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter cancelListener) {
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showFallbackCardInsertDialog(activity, cancelListener);
        }
    }

    @Override
    public void showRefundFailedDialog(Activity activity) {
        // Refund failure and refund initiation both show nothing on the reader.
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showRefundFailedDialog(activity);
        }
    }

    @Override
    public void showRefundInitiationDialog(Activity activity) {
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showRefundInitiationDialog(activity);
        }
    }

    @Override
    public void showRefundProcessingDialog(Activity activity) {
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showRefundProcessingDialog(activity);
        }
    }

    @Override
    public void showRefundSuccessfulDialog(Activity activity, BigDecimal amount) {
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showRefundSuccessfulDialog(activity, amount);
        }
    }

    @Override
    public void showRefundIncorrectCardDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter cancelListener) {
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showRefundIncorrectCardDialog(activity, cancelListener);
        }
    }

    @Override
    public void showSoftwareUpdateDialogOnReader(Activity activity, int batteryLevel) {
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showSoftwareUpdateDialogOnReader(activity, batteryLevel);
        }
    }

    @Override
    public void showSwipeNotAllowedDialogWithCancelOption(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter sdkDialogListenerAdapter) {
        // Both swipe-not-allowed requests show the same insert-card text on the reader, and the
        // reader view ignores the listener.
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showSwipeNotAllowedDialogWithCancelOption(activity, sdkDialogListenerAdapter);
        }
    }

    @Override
    public void showSwipeNotAllowedDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter sdkDialogListenerAdapter) {
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showSwipeNotAllowedDialog(activity, sdkDialogListenerAdapter);
        }
    }

    @Override
    public void showTapInsertOrSwipeDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter sdkDialogListenerAdapter) {
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showTapInsertOrSwipeDialog(activity, sdkDialogListenerAdapter);
        }
    }

    @Override
    public void showSwipeCardDialog(Activity activity) {
        // The reader view shows nothing for this request.
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showSwipeCardDialog(activity);
        }
    }

    @Override
    public void showRemoveCardDialog(Activity activity) {
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showRemoveCardDialog(activity);
        }
    }

    @Override
    public void showFallbackToContactTransactionDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter sdkDialogListenerAdapter) {
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showFallbackToContactTransactionDialog(activity, sdkDialogListenerAdapter);
        }
    }

    @Override
    public void showTerminalHardwareErrorDialog() {
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showTerminalHardwareErrorDialog();
        }
    }

    @Override
    public void showBrokenChipDialog(Activity activity, boolean b) {
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showBrokenChipDialog(activity, b);
        }
    }

    @Override
    public void showCardIssuerNotAcceptedDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter sdkDialogListenerAdapter) {
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showCardIssuerNotAcceptedDialog(activity, sdkDialogListenerAdapter);
        }
    }

    @Override
    public void showWaitingForSignatureDialogOnReader() {
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showWaitingForSignatureDialogOnReader();
        }
    }

    @Override
    public void showIdleStateDialogOnReader(int batteryLevel, CardReaderBatteryListener.CardReaderBatteryEvents batteryState) {
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showIdleStateDialogOnReader(batteryLevel, batteryState);
        }
    }

    @Override
    public void showServerErrorMessage(Activity activity, PPError<TransactionManager.PaymentErrors> error, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter cancelListener) {
        // The reader view shows nothing for server errors, so the error and its listener matter
        // only to the other views.
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showServerErrorMessage(activity, error, cancelListener);
        }
    }

    @Override
    public void showCardReaderBlockedError(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showCardReaderBlockedError(activity, listener);
        }
    }

    @Override
    public void showLocationDisabledError(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showLocationDisabledError(activity, listener);
        }
    }

    @Override
    public void showGenericError(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showGenericError(activity, listener);
        }
    }

    @Override
    public void showNoNetworkConnectionDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter cancelListener) {
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showNoNetworkConnectionDialog(activity, cancelListener);
        }
    }

    @Override
    public void showReceiptOptionsDialogOnReader() {
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showReceiptOptionsDialogOnReader();
        }
    }

    @Override
    public void showContactlessTapRetry(Activity activity, boolean cancelable, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter cancelListener) {
        for (SDKDialogInterface dialogView : mDialogViews) {
            // The reader view reads this flag as whether swiping is allowed. A true cancelable
            // therefore shows insert-or-swipe on the reader, and false shows insert-card.
            dialogView.showContactlessTapRetry(activity, cancelable, cancelListener);
        }
    }

    @Override
    public void clearAnyDialog() {
        // The reader view does nothing on clear, so this call does not clear the reader's display.
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.clearAnyDialog();
        }
    }

    @Override
    public void showAmountDialogOnReader() {
        // No amount is passed. The reader view reads it from the current transaction session,
        // which must therefore already hold it.
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showAmountDialogOnReader();
        }
    }

    @Override
    public void showAmountTooLowDialog(Activity activity, boolean cancelable, BigDecimal minAmount, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {
        // Limits pass through untouched; the reader view shows nothing for either amount check.
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showAmountTooLowDialog(activity, cancelable, minAmount, listener);
        }
    }

    @Override
    public void showAmountTooHighDialog(Activity activity, BigDecimal maxAmount, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showAmountTooHighDialog(activity, maxAmount, listener);
        }
    }

    @Override
    public void showInsertCardDialogOnlyOnReader() {
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showInsertCardDialogOnlyOnReader();
        }
    }

    @Override
    public void showRetryDialog(Activity activity, boolean cancelable, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter cancelListener) {
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showRetryDialog(activity, cancelable, cancelListener);
        }
    }

    @Override
    public void showContactlessTimeoutMessageOnReader() {
        // The reader view shows its tap timed-out text.
        for (SDKDialogInterface dialogView : mDialogViews) {
            dialogView.showContactlessTimeoutMessageOnReader();
        }
    }
}
