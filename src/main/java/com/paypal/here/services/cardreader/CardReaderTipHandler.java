/*
 * Runs a tipping prompt sequence on the card reader for an EMV payment through the SDK card reader
 * manager, with one keyboard listener installed at a time. startTipFlow posts the first step,
 * which shows the invoice grand total with an add-tip yes/no prompt. Confirming switches to
 * numeric entry. An entered amount leads to a confirmation prompt showing the total plus tip, and
 * confirming that stores the tip on the active invoice and notifies the transaction controller.
 * Cancel on the phone dialog goes to whichever listener is current, so its effect depends on the
 * step.
 */
package com.paypal.here.services.cardreader;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;

import com.paypal.android.base.commons.app.ResourceService;
import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.transaction.PPHTransactionControllerService;
import com.paypal.here.services.transaction.PPHTransactionControllerServiceImpl;
import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.domain.shopping.Tip;
import com.paypal.merchant.sdk.internal.CardReaderKeyboardListenerAdapter;
import com.paypal.merchant.sdk.internal.CardReaderManagerImpl;
import com.paypal.merchant.sdk.internal.DisplayMediaCoOrdinates;
import com.paypal.merchant.sdk.internal.util.MerchantUtil;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraM010DisplayFormatter;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraReaderDisplayFormatter;

import java.math.BigDecimal;

/**
 * A helper class responsible for managing the tipping flow for EMV transactions
 */
public class CardReaderTipHandler {

    private static final String CONFIRM_TIP_LOGO = "confirm-tip.bmp";
    private static final String ADD_TIP_LOGO = "add-tip.bmp";

    private Dialog _waitingForInputDialog;
    private final CardReaderManagerImpl _cardReaderManager;
    private UserCancelTipListener _userCancelTipListener;
    private final PPHTransactionControllerServiceImpl _transactionControllerService;
    private final PaymentService _paymentService;
    private final ResourceService _resourceService;

    public CardReaderTipHandler(PPHTransactionControllerService transactionControllerService, PaymentService paymentService) {
        // Both casts need the concrete implementation classes. Any other implementation of the
        // controller service or the SDK manager throws ClassCastException here.
        _transactionControllerService = (PPHTransactionControllerServiceImpl) transactionControllerService;
        _cardReaderManager = (CardReaderManagerImpl) PayPalHereSDK.getCardReaderManager();
        _paymentService = paymentService;
        _resourceService = MyApp.getApplicationServices().resourceService;
    }

    /**
     * Call this method to trigger the tipping flow logic. You will receive callbacks through the {@link PPHTransactionControllerService.CardEventsDuringTransactionListener}
     */
    public void startTipFlow() {
        // new Handler() binds to the calling thread's Looper, so startTipFlow must be called on a
        // thread that has one. The first prompt runs on a later pass of that loop, not inside this
        // call.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                beginTipFlowAfterReaderIdle();
            }
        });
    }

    /**
     * add the listener in order to get callbacks while tipping is occuring
     *
     * @param listener the listener receiving the tipping callbacks
     */
    public void registerListener(PPHTransactionControllerService.CardEventsDuringTransactionListener listener) {
        _transactionControllerService.registerForTxControllerEvents(listener);
    }

    private void beginTipFlowAfterReaderIdle() {
        // The yes/no listener is installed before the prompt is displayed, so a key press soon
        // after the prompt appears already has a handler.
        updateTipListener(new PerformTipYesNoListener());
        String totalPaid = MerchantUtil.getFormattedTotal(_paymentService.getActiveInvoice().getGrandTotal());
        String message = String.format(_resourceService.getString(R.string.card_reader_add_tip_prompt_message), totalPaid);
        showCardReaderYesNoPrompt(message, ADD_TIP_LOGO);
    }

    private String getFormattedText(String text) {
        return MiuraM010DisplayFormatter.getInstance().getFormattedText(text, MiuraReaderDisplayFormatter.TextAlignment.CENTER);
    }

    private void showCardReaderYesNoPrompt(String message, String logoFileName) {
        DisplayMediaCoOrdinates ordinates = new DisplayMediaCoOrdinates(0, 0, 0, 0);
        _cardReaderManager.displayMediaOnTerminal(getFormattedText(message), logoFileName, ordinates);
    }

    /**
     * Displays a modal informing the user to make tipping choices while we wait for the input from the MiuraReader
     */
    public void showWaitingForInputDialog() {
        // The cancel button goes to whichever listener updateTipListener installed most recently,
        // so what it does depends on the current step.
        PPHDialog.showModalDialog(false, R.string.waiting_for_tip_input, -1,
                false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _userCancelTipListener.userCancelTip();
                    }
                }, null, R.string.cancel_tip, -1);
        // The dialog is kept so isRegisteredForTipFlow and unregisterForTipFlow can check and
        // dismiss it.
        _waitingForInputDialog = PPHDialog.getDialog();
    }

    private <T extends BasicTipListener> void updateTipListener(T tipListener) {
        // unregisterKeyboardListener takes no argument, so the previous listener is cleared before
        // the new one is registered. The same object then becomes the target of the phone's cancel
        // button.
        _cardReaderManager.unregisterKeyboardListener();
        _cardReaderManager.registerKeyboardListener(tipListener);
        _userCancelTipListener = tipListener;
    }

    /**
     * @return a boolean indicating if are awaiting the offline tip data from the user
     */
    public boolean isRegisteredForTipFlow() {
        // True only while the waiting dialog is on screen. The keyboard listener may still be
        // registered after the dialog closes.
        return _waitingForInputDialog != null && _waitingForInputDialog.isShowing();
    }

    /**
     * Unregister keyboard listener so we wont get callbacks anymore
     */
    public void unregisterForTipFlow(PPHTransactionControllerService.CardEventsDuringTransactionListener listener) {
        _cardReaderManager.unregisterKeyboardListener();
        _transactionControllerService.unregisterForTxControllerEvents(listener);
        // The reference is cleared only when the dialog was showing. A dialog that already closed
        // keeps its reference, which isRegisteredForTipFlow still reports as false.
        if (_waitingForInputDialog != null && _waitingForInputDialog.isShowing()) {
            _waitingForInputDialog.dismiss();
            _waitingForInputDialog = null;
        }
    }

    private void listenForUserEnteringTipAmount() {
        NumericTipEntryListener amountListener = new NumericTipEntryListener();

        updateTipListener(amountListener);

        // The numeric listener is installed before the reader is asked for tip entry, so the
        // entered number reaches NumericTipEntryListener.
        _cardReaderManager.listenForTipEntry();
    }

    private void setTipAndNotifyComplete(BigDecimal tipAmount) {
        // The keyboard listener is removed before the tip is stored, so no later key press reaches
        // a tip listener.
        _cardReaderManager.unregisterKeyboardListener();
        Tip tip = new Tip(Tip.Type.AMOUNT, tipAmount);
        _paymentService.getActiveInvoice().setTip(tip);
        _transactionControllerService.notifyTipComplete(tipAmount);
    }

    interface UserCancelTipListener {

        void userCancelTip();
    }

    /**
     * Base of the listener chain: a cancel from the phone dialog ends the flow with a zero tip.
     */
    class BasicTipListener extends CardReaderKeyboardListenerAdapter implements UserCancelTipListener {

        @Override
        public void userCancelTip() {
            setTipAndNotifyComplete(BigDecimal.ZERO);
        }


    }

    /**
     * Handles the add-tip question. Cancel finishes with a zero tip, and confirm tells the
     * controller tipping began and moves to amount entry.
     */
    class PerformTipYesNoListener extends BasicTipListener {

        @Override
        public void onCancelPressed() {
            setTipAndNotifyComplete(BigDecimal.ZERO);
        }

        @Override
        public void onConfirmPressed() {
            _transactionControllerService.notifyTipBegin();
            listenForUserEnteringTipAmount();
        }
    }

    /**
     * Extends the yes/no listener only to reuse it. It empties onConfirmPressed so the confirm key
     * during entry does not restart amount entry, while the inherited onCancelPressed still
     * completes with a zero tip.
     */
    class NumericTipEntryListener extends PerformTipYesNoListener {

        /**
         * Called when the user has entered a format number followed by the numeric enter key
         *
         * @param number the tip amount
         */
        @Override
        public void onNumericDataReceived(String number) {
            // new BigDecimal throws NumberFormatException if the text is not a decimal number.
            // Example: a grand total of 20.00 and an entry of 3.50 show 23.50 on the confirmation
            // prompt.
            BigDecimal tipAmount = new BigDecimal(number);
            updateTipListener(new ConfirmTipAmountListener(tipAmount));
            BigDecimal totalWithTip = _paymentService.getActiveInvoice().getGrandTotal().add(tipAmount);
            String message = String.format(_resourceService.getString(R.string.card_reader_tip_confirmation_message),
                    MerchantUtil.getFormattedTotal(totalWithTip));
            showCardReaderYesNoPrompt(message, CONFIRM_TIP_LOGO);
        }

        @Override
        public void userCancelTip() {
            // A cancel from the phone during amount entry deactivates the reader instead of
            // completing with a zero tip.
            _paymentService.deactivateReaderForPayment();
        }

        @Override
        public void onConfirmPressed() {
        }
    }

    class ConfirmTipAmountListener extends BasicTipListener {

        private final BigDecimal _tipAmount;

        protected ConfirmTipAmountListener(BigDecimal tipAmount) {
            _tipAmount = tipAmount;
        }

        @Override
        public void onConfirmPressed() {
            // formatAsAmount is applied only here. The confirmation total shown earlier used the
            // raw entered value.
            setTipAndNotifyComplete(BigDecimalUtils.formatAsAmount(_tipAmount));
        }

        @Override
        public void onCancelPressed() {
            // user cancelled the tip amount, remove the tip and take them back to the tip amount entry
            _paymentService.getActiveInvoice().setTip(null);
            listenForUserEnteringTipAmount();
        }
    }

}
