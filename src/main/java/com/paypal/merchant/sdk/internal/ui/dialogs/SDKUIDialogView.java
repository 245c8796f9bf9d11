/*
 * Maps each transaction event to a phone dialog by choosing title, message and button string
 * resources and passing them to the shared alert presenter. Status screens go through showStatus
 * with a flag for a spinner. Prompts go through showAlertDialog with positive and negative button
 * ids and the caller's listener. Completion and PIN screens use the amount-title variant. The view
 * keeps no state of its own, and the limits in the amount dialogs are written out with the active
 * merchant's currency symbol.
 */
package com.paypal.merchant.sdk.internal.ui.dialogs;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.paypal.merchant.sdk.CardReaderBatteryListener;
import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.ui.SDKUITransactionController;
import com.paypal.merchant.sdk.internal.ui.interfaces.SDKDialogInterface;
import com.paypal.merchant.sdk.internal.util.BigDecimalUtils;
import com.paypal.merchant.sdk.internal.util.CurrencyUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * The transaction dialogs on the phone's screen, one at a time through
 * {@link SDKUIAlertDialogPresenter}. Prompts that need a choice carry buttons wired to the given
 * listener; progress and status dialogs have none and stay until the next dialog or
 * {@link #clearAnyDialog()}. The dialogs meant only for the reader's display show nothing here.
 */
public class SDKUIDialogView implements SDKDialogInterface {

    /**
     * Passed wherever a title, message or button resource is to be left out; the presenter
     * receives it in place of a string id.
     */
    private static final int NONE = -1;

    /**
     * Looked up again on every call rather than cached, so each dialog goes through whatever
     * instance getDialogPresenter returns at that moment.
     */
    private SDKUIAlertDialogPresenter presenter() {
        return SDKUIAlertDialogPresenter.getDialogPresenter();
    }

    /**
     * Shared path for dialogs without buttons; showProgressBar true adds a spinner for steps still
     * running (completing, cancelling, processing, starting), while false is used for outcomes and
     * instructions.
     */
    private void showStatus(Activity activity, int titleId, int messageId, boolean showProgressBar) {
        presenter().showAlertDialogWithProgressbar(activity, titleId, messageId, showProgressBar);
    }

    /**
     * Joins the currency symbol and the number with no space; the currency comes from the active
     * merchant, not from the amount, so a merchant must be active when this runs.
     */
    private String formatAmount(BigDecimal amount) {
        return CurrencyUtil.getCurrencySymbol(PayPalHereSDK.getMerchantManager().getActiveMerchant().getMerchantCurrency().getCurrencyCode())
                + BigDecimalUtils.formatAsString(amount);
    }

    @Override
    public void showTransactionCompletingAlertDialog(Activity activity) {
        showStatus(activity, R.string.sdk_dlg_title_completing_transaction, NONE, true);
    }

    @Override
    public void showTransactionCompleteAlertDialog(Activity activity, BigDecimal amount) {
        // Passes false where the refund success screen passes true, so one amount-title dialog
        // serves both payments and refunds.
        presenter().showAlertDialogWithAmountTitle(activity, false, amount, R.string.sdk_dlg_msg_transaction_complete);
    }

    @Override
    public void showTransactionCancelAlertDialog(Activity activity) {
        // Cancelled, failed and declined are outcomes, so unlike the cancelling dialog they carry
        // neither spinner nor button.
        showStatus(activity, R.string.sdk_dlg_title_transaction_cancelled, NONE, false);
    }

    @Override
    public void showTransactionFailedAlertDialog(Activity activity) {
        showStatus(activity, R.string.sdk_dlg_title_transaction_failed, NONE, false);
    }

    @Override
    public void showTransactionDeclineAlertDialog(Activity activity) {
        showStatus(activity, R.string.sdk_dlg_title_transaction_declined, NONE, false);
    }

    @Override
    public void showTransactionCancellingDialog(Activity activity) {
        showStatus(activity, R.string.sdk_dlg_title_cancelling_transaction, NONE, true);
    }

    @Override
    public void showLowBatteryAlertDialog(Activity activity) {
        showStatus(activity, R.string.sdk_dlg_title_reader_battery_low, R.string.sdk_dlg_msg_reader_battery_low, false);
    }

    @Override
    public void showInsertOrSwipeDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter cancelListener) {
        // NONE as both message and positive button leaves only the title and a Cancel button,
        // whose negative click goes to cancelListener.
        presenter().showAlertDialog(activity, R.string.sdk_dlg_title_insert_or_swipe_card, NONE, NONE, R.string.sdk_cancel, cancelListener);
    }

    @Override
    public void showProcessPaymentDialog(Activity activity) {
        showStatus(activity, R.string.sdk_dlg_title_processing_payment, NONE, true);
    }

    /**
     * The chosen application's position goes to the controller as the user's decision.
     */
    @Override
    public void showMultiAppSelectionDialog(Activity activity, ArrayList<String> appNames, final SDKUITransactionController transactionController) {
        // Rows use the platform's one-line list layout, so a row's position is the index of its
        // name in appNames.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, appNames);
        presenter().showAlertDialogWithOptions(activity, R.string.sdk_dlg_title_select_application, adapter,
                new SDKUIAlertDialogPresenter.SDKDialogListenerAdapter() {
                    @Override
                    public void onOptionSelected(int option) {
                        // The position is passed on as is;
                        // EMVUITransactionController.onUserDecision ignores positions outside its
                        // own list.
                        transactionController.onUserDecision(option);
                    }
                });
    }

    /**
     * "Try again" is the positive button; a cancelable prompt also offers "Cancel" as the negative
     * one.
     */
    @Override
    public void showReaderNotConnectedDialog(Activity activity, boolean cancelable, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter cancelListener) {
        // The negative id depends on the flag: cancelable true gives Try again plus Cancel, false
        // gives NONE, so only Try again is offered.
        presenter().showAlertDialog(activity, R.string.sdk_dlg_title_reader_not_connected, R.string.sdk_dlg_msg_reader_not_connected,
                R.string.sdk_try_again, cancelable ? R.string.sdk_cancel : NONE, cancelListener);
    }

    @Override
    public void showIncorrectPinDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter cancelListener) {
        // Title and message but only the negative Cancel button, wired to cancelListener.
        presenter().showAlertDialog(activity, R.string.sdk_dlg_title_incorrect_pin, R.string.sdk_dlg_msg_incorrect_pin, NONE,
                R.string.sdk_cancel, cancelListener);
    }

    @Override
    public void showPinLastAttemptDialog(Activity activity) {
        showStatus(activity, R.string.sdk_dlg_title_pin_last_attempt, R.string.sdk_dlg_msg_pin_last_attempt, false);
    }

    @Override
    public void showPinBlockedDialog(Activity activity) {
        // Titled as blocked, but the message shown is the remove-card text.
        showStatus(activity, R.string.sdk_dlg_title_pin_blocked, R.string.sdk_dlg_msg_remove_card, false);
    }

    @Override
    public void showPinVerifiedDialog(Activity activity) {
        showStatus(activity, R.string.sdk_dlg_title_pin_verified, NONE, true);
    }

    @Override
    public void showPinNeededDialog(Activity activity, BigDecimal amount) {
        // Built like the payment completion screen, with the amount as the title and the enter-PIN
        // text as the message.
        presenter().showAlertDialogWithAmountTitle(activity, false, amount, R.string.sdk_dlg_msg_enter_pin);
    }

    @Override
    public void showPaymentInitiatingDialog(Activity activity) {
        showStatus(activity, R.string.sdk_dlg_title_starting_payment, NONE, true);
    }

    @Override
    public void showFallbackCardInsertDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter cancelListener) {
        // Shown after a contactless attempt did not finish: the title asks for an insert, and only
        // Cancel is offered.
        presenter().showAlertDialog(activity, R.string.sdk_dlg_title_insert_card, R.string.sdk_dlg_msg_contactless_not_completed, NONE,
                R.string.sdk_cancel, cancelListener);
    }

    @Override
    public void showRefundFailedDialog(Activity activity) {
        showStatus(activity, R.string.sdk_dlg_title_refund_failed, NONE, false);
    }

    @Override
    public void showRefundInitiationDialog(Activity activity) {
        showStatus(activity, R.string.sdk_dlg_title_starting_refund, NONE, true);
    }

    @Override
    public void showRefundProcessingDialog(Activity activity) {
        showStatus(activity, R.string.sdk_dlg_title_processing_refund, NONE, true);
    }

    @Override
    public void showRefundSuccessfulDialog(Activity activity, BigDecimal amount) {
        // The only amount-title call here that passes true, marking this as the refund version.
        presenter().showAlertDialogWithAmountTitle(activity, true, amount, R.string.sdk_dlg_msg_refund_complete);
    }

    @Override
    public void showRefundIncorrectCardDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter cancelListener) {
        // OK is the positive button and there is no Cancel, so cancelListener receives the
        // positive click.
        presenter().showAlertDialog(activity, R.string.sdk_dlg_title_refund_incorrect_card, R.string.sdk_dlg_msg_refund_incorrect_card,
                R.string.sdk_OK, NONE, cancelListener);
    }

    /**
     * Does nothing on the phone; messageId is ignored.
     */
    @Override
    public void showSoftwareUpdateDialogOnReader(Activity activity, int messageId) {
    }

    @Override
    public boolean isReaderViewAdded() {
        // Always false: this view draws only on the phone and adds no reader view.
        return false;
    }

    @Override
    public void showSwipeNotAllowedDialogWithCancelOption(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter sdkDialogListenerAdapter) {
        // Same title and message as showSwipeNotAllowedDialog, but with Cancel as the negative
        // button instead of OK as the positive one.
        presenter().showAlertDialog(activity, R.string.sdk_dlg_title_swipe_not_allowed, R.string.sdk_dlg_msg_insert_chip_card, NONE,
                R.string.sdk_cancel, sdkDialogListenerAdapter);
    }

    @Override
    public void showSwipeNotAllowedDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter sdkDialogListenerAdapter) {
        presenter().showAlertDialog(activity, R.string.sdk_dlg_title_swipe_not_allowed, R.string.sdk_dlg_msg_insert_chip_card,
                R.string.sdk_OK, NONE, sdkDialogListenerAdapter);
    }

    @Override
    public void showTapInsertOrSwipeDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter sdkDialogListenerAdapter) {
        // Built like the insert-or-swipe prompt, but with the title that also offers a tap.
        presenter().showAlertDialog(activity, R.string.sdk_dlg_title_tap_insert_or_swipe_card, NONE, NONE, R.string.sdk_cancel,
                sdkDialogListenerAdapter);
    }

    @Override
    public void showSwipeCardDialog(Activity activity) {
        showStatus(activity, R.string.sdk_dlg_title_swipe_card, NONE, false);
    }

    @Override
    public void showRemoveCardDialog(Activity activity) {
        showStatus(activity, R.string.sdk_dlg_title_remove_card, NONE, false);
    }

    @Override
    public void showFallbackToContactTransactionDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter sdkDialogListenerAdapter) {
        // Shares the insert-or-swipe title with showInsertOrSwipeDialog and adds the
        // contactless-not-completed message.
        presenter().showAlertDialog(activity, R.string.sdk_dlg_title_insert_or_swipe_card, R.string.sdk_dlg_msg_contactless_not_completed,
                NONE, R.string.sdk_cancel, sdkDialogListenerAdapter);
    }

    /**
     * A terminal hardware error shows no phone dialog from this view.
     */
    @Override
    public void showTerminalHardwareErrorDialog() {
    }

    @Override
    public void showBrokenChipDialog(Activity activity, boolean swipeAllowed) {
        // The message follows swipeAllowed: true suggests swiping instead, false asks to insert
        // again; either way there is no button or spinner.
        showStatus(activity, R.string.sdk_dlg_title_chip_not_read,
                swipeAllowed ? R.string.sdk_dlg_msg_swipe_card_instead : R.string.sdk_dlg_msg_insert_card_again, false);
    }

    /**
     * "Try another card" only closes the prompt; "Cancel" is the negative button.
     */
    @Override
    public void showCardIssuerNotAcceptedDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter sdkDialogListenerAdapter) {
        // Positive and negative ids are both set, so the listener can see either click.
        presenter().showAlertDialog(activity, R.string.sdk_dlg_title_card_not_accepted, R.string.sdk_unsupported_card_type,
                R.string.sdk_dlg_button_try_another_card, R.string.sdk_cancel, sdkDialogListenerAdapter);
    }

    /**
     * Reader-display methods stay empty on the phone view; the same holds for the receipt, amount,
     * insert-only and contactless-timeout variants.
     */
    @Override
    public void showWaitingForSignatureDialogOnReader() {
    }

    /**
     * Battery level and state are ignored here.
     */
    @Override
    public void showIdleStateDialogOnReader(int batteryLevel, CardReaderBatteryListener.CardReaderBatteryEvents batteryState) {
    }

    /**
     * Shows the server's own message for the error.
     */
    @Override
    public void showServerErrorMessage(Activity activity, PPError<TransactionManager.PaymentErrors> error, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter cancelListener) {
        // Title and message are passed as strings, not ids: the title is resolved through the
        // activity and the message is the error's detailed text.
        presenter().showAlertDialog(activity, activity.getString(R.string.sdk_dlg_title_payment_failed), error.getDetailedMessage(),
                R.string.sdk_OK, NONE, cancelListener);
    }

    @Override
    public void showCardReaderBlockedError(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {
        presenter().showAlertDialog(activity, R.string.sdk_dlg_title_reader_blocked, R.string.sdk_dlg_msg_reader_blocked,
                R.string.sdk_OK, NONE, listener);
    }

    @Override
    public void showLocationDisabledError(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {
        presenter().showAlertDialog(activity, R.string.sdk_dlg_title_location_disabled, R.string.sdk_dlg_msg_location_disabled,
                R.string.sdk_OK, NONE, listener);
    }

    @Override
    public void showGenericError(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {
        // Keeps the payment-failed title used for server errors, with a fixed generic message in
        // place of the server's text.
        presenter().showAlertDialog(activity, R.string.sdk_dlg_title_payment_failed, R.string.sdk_generic_error, R.string.sdk_OK, NONE,
                listener);
    }

    @Override
    public void showNoNetworkConnectionDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter cancelListener) {
        // Same title and message as the network case of showRetryDialog, but with OK only and no
        // retry.
        presenter().showAlertDialog(activity, R.string.sdk_dlg_title_no_network, R.string.sdk_no_network_available, R.string.sdk_OK,
                NONE, cancelListener);
    }

    @Override
    public void showReceiptOptionsDialogOnReader() {
    }

    /**
     * Asks for an insert, or for an insert or swipe when swiping is allowed, after a tap failed.
     */
    @Override
    public void showContactlessTapRetry(Activity activity, boolean swipeAllowed, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter cancelListener) {
        // Only the title varies: swipeAllowed true asks for an insert or swipe, false only for an
        // insert; the message and the lone Cancel stay the same.
        presenter().showAlertDialog(activity, swipeAllowed ? R.string.sdk_dlg_title_insert_or_swipe_card : R.string.sdk_dlg_title_insert_card,
                R.string.sdk_dlg_msg_contactless_not_completed, NONE, R.string.sdk_cancel, cancelListener);
    }

    @Override
    public void clearAnyDialog() {
        // Closes whatever the presenter currently shows, whether a buttonless status dialog or a
        // prompt.
        presenter().closeDialog();
    }

    @Override
    public void showAmountDialogOnReader() {
    }

    /**
     * A zero amount asks for an amount; a small one names the minimum.
     */
    @Override
    public void showAmountTooLowDialog(Activity activity, boolean isNonZeroAmount, BigDecimal minAmount, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {
        // Chooses by the flag, not by minAmount: with isNonZeroAmount false the zero-amount text
        // is used and minAmount is not read at all.
        String message = isNonZeroAmount ? activity.getString(R.string.sdk_dlg_msg_amount_too_low, formatAmount(minAmount))
                : activity.getString(R.string.sdk_dlg_msg_amount_zero);
        // Strings are resolved here because the message was already formatted with an argument.
        presenter().showAlertDialog(activity, activity.getString(R.string.sdk_dlg_title_amount_too_low), message, R.string.sdk_OK, NONE, listener);
    }

    @Override
    public void showAmountTooHighDialog(Activity activity, BigDecimal maxAmount, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {
        // The formatted maximum fills the message's placeholder, so a maximum of 500 appears as
        // the merchant's currency symbol followed by the text of 500.
        presenter().showAlertDialog(activity, activity.getString(R.string.sdk_dlg_title_amount_too_high),
                activity.getString(R.string.sdk_dlg_msg_amount_too_high, formatAmount(maxAmount)), R.string.sdk_OK, NONE, listener);
    }

    @Override
    public void showInsertCardDialogOnlyOnReader() {
    }

    /**
     * "Try again" and "Cancel". The flag tells a missing network apart from a payment the server
     * could not process.
     */
    @Override
    public void showRetryDialog(Activity activity, boolean noNetwork, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter cancelListener) {
        // Title and message both switch on noNetwork: true gives the no-network pair, false the
        // payment-failed title with the processing-failure text; the buttons stay Try again and
        // Cancel.
        presenter().showAlertDialog(activity, noNetwork ? R.string.sdk_dlg_title_no_network : R.string.sdk_dlg_title_payment_failed,
                noNetwork ? R.string.sdk_no_network_available : R.string.sdk_payment_processing_failure, R.string.sdk_try_again,
                R.string.sdk_cancel, cancelListener);
    }

    @Override
    public void showContactlessTimeoutMessageOnReader() {
    }
}
