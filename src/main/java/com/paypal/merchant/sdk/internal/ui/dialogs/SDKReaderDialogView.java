/*
 * Turns the transaction's dialog requests into short text on a reader's own display. Each
 * overridden method picks a string resource and hands the resolved text to the shared reader
 * presenter, and every request it leaves alone falls through to the base class and shows nothing.
 * Text is resolved with the SDK's context, and none of these methods use the activity or listener
 * passed in. The idle screen is the one request shown with the reader's system icons.
 */
package com.paypal.merchant.sdk.internal.ui.dialogs;

import android.app.Activity;

import com.paypal.merchant.sdk.CardReaderBatteryListener;
import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.TransactionManagerImpl;
import com.paypal.merchant.sdk.internal.util.BigDecimalUtils;
import com.paypal.merchant.sdk.internal.util.CurrencyUtil;

import java.math.BigDecimal;

/**
 * The transaction's prompts on the display of a reader that has one, so the customer sees the same
 * step as the merchant. The idle screen keeps the reader's system icons (battery, link).
 */
public class SDKReaderDialogView extends SDKReaderDialogViewAdapter {

    /**
     * Resolves the id through the SDK's context, so no activity is needed; an id that is not a
     * string resource makes getString throw.
     */
    protected void showOnReader(int messageId) {
        SDKReaderDialogPresenter.getInstance().displayText(SDKCore.getContext().getString(messageId));
    }

    @Override
    public void showSoftwareUpdateDialogOnReader(Activity activity, int messageId) {
        // The int named batteryLevel in the interface is used here as a string resource id.
        showOnReader(messageId);
    }

    @Override
    public void showIdleStateDialogOnReader(int batteryLevel, CardReaderBatteryListener.CardReaderBatteryEvents batteryState) {
        // Battery level and state are unused; the same idle text shows whatever they are, beside
        // the system icons.
        SDKReaderDialogPresenter.getInstance().displayTextWithSystemIcons(SDKCore.getContext().getString(R.string.sdk_reader_idle));
    }

    /**
     * Shows the amount of the current transaction for the customer to check.
     */
    @Override
    public void showAmountDialogOnReader() {
        // Read from the current transaction session rather than passed in, so the session must
        // already hold the amount. The cast requires the SDK's transaction manager to be its
        // implementation class.
        BigDecimal amount = ((TransactionManagerImpl) PayPalHereSDK.getTransactionManager()).getTransactionSession().getAmount();
        // The currency symbol is prefixed to the formatted amount. If the symbol is "$" and
        // formatAsString gives "12.50", the price is "$12.50", which fills the amount resource's
        // placeholder.
        String price = CurrencyUtil.getCurrencySymbol(PayPalHereSDK.getMerchantManager().getActiveMerchant().getMerchantCurrency().getCurrencyCode())
                + BigDecimalUtils.formatAsString(amount);
        SDKReaderDialogPresenter.getInstance().displayText(SDKCore.getContext().getString(R.string.sdk_reader_amount, price));
    }

    @Override
    public void showInsertCardDialogOnlyOnReader() {
        showOnReader(R.string.sdk_reader_insert_card);
    }

    @Override
    public void showTapInsertOrSwipeDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {
        showOnReader(R.string.sdk_reader_tap_insert_or_swipe);
    }

    @Override
    public void showInsertOrSwipeDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {
        showOnReader(R.string.sdk_reader_insert_or_swipe);
    }

    @Override
    public void showContactlessTapRetry(Activity activity, boolean swipeAllowed, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {
        // The manager passes its cancelable flag here, so true shows insert-or-swipe and false
        // shows insert-card.
        showOnReader(swipeAllowed ? R.string.sdk_reader_insert_or_swipe : R.string.sdk_reader_insert_card);
    }

    @Override
    public void showFallbackToContactTransactionDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {
        // Falling back to contact shows the same prompt as insert-or-swipe.
        showOnReader(R.string.sdk_reader_insert_or_swipe);
    }

    @Override
    public void showFallbackCardInsertDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {
        showOnReader(R.string.sdk_reader_insert_card);
    }

    @Override
    public void showSwipeNotAllowedDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {
        // Both swipe-not-allowed requests show the same insert-card text.
        showOnReader(R.string.sdk_reader_insert_card);
    }

    @Override
    public void showSwipeNotAllowedDialogWithCancelOption(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {
        showOnReader(R.string.sdk_reader_insert_card);
    }

    @Override
    public void showBrokenChipDialog(Activity activity, boolean swipeAllowed) {
        // True shows the swipe prompt, false the insert-card prompt.
        showOnReader(swipeAllowed ? R.string.sdk_reader_swipe_card : R.string.sdk_reader_insert_card);
    }

    @Override
    public void showContactlessTimeoutMessageOnReader() {
        showOnReader(R.string.sdk_reader_tap_timed_out);
    }

    @Override
    public void showProcessPaymentDialog(Activity activity) {
        showOnReader(R.string.sdk_reader_processing);
    }

    @Override
    public void showTransactionCompletingAlertDialog(Activity activity) {
        // Completing a payment, processing one and processing a refund all show the same
        // processing text.
        showOnReader(R.string.sdk_reader_processing);
    }

    @Override
    public void showRefundProcessingDialog(Activity activity) {
        showOnReader(R.string.sdk_reader_processing);
    }

    @Override
    public void showTransactionCompleteAlertDialog(Activity activity, BigDecimal amount) {
        // The amount is ignored here.
        showOnReader(R.string.sdk_reader_approved);
    }

    @Override
    public void showRefundSuccessfulDialog(Activity activity, BigDecimal amount) {
        showOnReader(R.string.sdk_reader_refunded);
    }

    @Override
    public void showTransactionDeclineAlertDialog(Activity activity) {
        showOnReader(R.string.sdk_reader_declined);
    }

    @Override
    public void showTransactionCancelAlertDialog(Activity activity) {
        showOnReader(R.string.sdk_reader_cancelled);
    }

    @Override
    public void showTransactionFailedAlertDialog(Activity activity) {
        showOnReader(R.string.sdk_reader_transaction_failed);
    }

    @Override
    public void showRemoveCardDialog(Activity activity) {
        showOnReader(R.string.sdk_reader_remove_card);
    }

    @Override
    public void showLowBatteryAlertDialog(Activity activity) {
        showOnReader(R.string.sdk_reader_battery_low);
    }

    @Override
    public void showTerminalHardwareErrorDialog() {
        showOnReader(R.string.sdk_reader_hardware_error);
    }

    @Override
    public void showWaitingForSignatureDialogOnReader() {
        showOnReader(R.string.sdk_reader_waiting_for_signature);
    }

    @Override
    public void showReceiptOptionsDialogOnReader() {
        showOnReader(R.string.sdk_reader_receipt_options);
    }
}
