/*
 * Drives the transaction UI once the flow reaches the receipt step. Its only action is asking the
 * inherited mDialogManager to show receipt options on the card reader. Every payment, card-read,
 * reader and cancellation callback it must implement is left empty, so those events do nothing
 * while this controller is active. The dialog manager and navigation flow are passed straight to
 * the base controller.
 */
package com.paypal.merchant.sdk.internal.ui.receipts;

import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.ui.SDKUITransactionController;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKDialogManager;
import com.paypal.merchant.sdk.internal.ui.interfaces.SDKTxNavigationFlow;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.util.List;

/**
 * Controller of the receipt screens. The payment is over by then, so there is no card to read and
 * nothing to pay or finalize; the reader only tells the customer to choose a receipt on the screen.
 */
public class ReceiptsUITransactionController extends SDKUITransactionController {
    private static final String LOG_TAG = ReceiptsUITransactionController.class.getSimpleName();

    public ReceiptsUITransactionController(SDKDialogManager dialogManager, SDKTxNavigationFlow transactionFlow) {
        super(dialogManager, transactionFlow);
    }

    @Override
    public void showReceiptOptionsDialog() {
        Logging.d(LOG_TAG, "showReceiptOptionsDialog");
        // The prompt goes to the reader itself, so the customer picks a receipt there, not in an
        // app dialog.
        mDialogManager.showReceiptOptionsDialogOnReader();
    }

    /**
     * Empty like every override below: completion, cancel, pay and finalize responses and card
     * reads cause no action here.
     */
    @Override
    public void onTransactionComplete() {
    }

    @Override
    public void onTransactionCancel() {
    }

    @Override
    public void onStartOfTransactionFlow() {
    }

    @Override
    public void handlePayResponse(TransactionManager.PaymentResponse response) {
    }

    @Override
    public void handleFinalizeResponse(TransactionManager.PaymentResponse response) {
    }

    @Override
    public void onFinalizeFailed(PPError<TransactionManager.PaymentErrors> ppError) {
    }

    @Override
    public void onSuccessfulCardRead() {
    }

    @Override
    public void onAbortWhenUserCancel(PPError<TransactionManager.PaymentErrors> error) {
    }

    /**
     * Reader disconnects and reader changes are ignored as well, so they trigger no navigation
     * from this controller.
     */
    @Override
    public void onPaymentReaderDisconnected(CardReaderListener.ReaderTypes readerTypes) {
    }

    @Override
    public void cancelTransactionOnSignatureScreen() {
    }

    @Override
    public void onMultipleCardReadersConnected(List<CardReaderListener.ReaderTypes> readers) {
    }

    @Override
    public void onActiveReaderChanged(CardReaderListener.ReaderTypes readerType) {
    }
}
