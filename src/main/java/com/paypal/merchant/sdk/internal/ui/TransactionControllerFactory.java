/*
 * Chooses and builds the UI transaction controller for a payment or refund, giving each controller
 * a newly assembled SDKDialogManager. Dialog setup always adds the general dialog view. It adds a
 * reader-display view only when the connected reader has a screen, and a swipe or EMV tracking
 * view depending on whether EMV device data exists. create picks the controller from the activity
 * and session state. The TransactionManager variant supplies its own navigation object, which
 * borrows the current activity of the session's transaction controller.
 */
package com.paypal.merchant.sdk.internal.ui;

import android.app.Activity;
import android.content.Intent;

import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.TransactionSession;
import com.paypal.merchant.sdk.internal.CardReaderManagerImpl;
import com.paypal.merchant.sdk.internal.TransactionUtils;
import com.paypal.merchant.sdk.internal.ui.checkin.CheckinUITransactionController;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKDialogManager;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKEMVTrackingView;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKReaderDialogView;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKReaderDialogViewAdapter;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKReaderWithPendingSWUpdateDialogView;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKSwipeTrackingView;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKUIDialogView;
import com.paypal.merchant.sdk.internal.ui.emv.EMVRefundUIControllerForTransactionMngr;
import com.paypal.merchant.sdk.internal.ui.emv.EMVRefundUITransactionController;
import com.paypal.merchant.sdk.internal.ui.emv.EMVUIControllerForTransactionMngr;
import com.paypal.merchant.sdk.internal.ui.emv.EMVUITransactionController;
import com.paypal.merchant.sdk.internal.ui.interfaces.SDKTxNavigationFlow;
import com.paypal.merchant.sdk.internal.ui.receipts.ReceiptsUITransactionController;
import com.paypal.merchant.sdk.internal.ui.receipts.receiptoptions.ReceiptOptionsActivity;
import com.paypal.merchant.sdk.internal.ui.swipe.SwipeRefundUITransactionController;
import com.paypal.merchant.sdk.internal.ui.swipe.SwipeUITransactionController;
import com.paypal.merchant.sdk.internal.util.Logging;

/**
 * Factory for the various {@link SDKUITransactionController} objects
 */
public class TransactionControllerFactory {
    private static final String LOG_TAG = TransactionControllerFactory.class.getName();

    /**
     * The branches are tested in order: receipt screen first, then refund, then a Bluetooth
     * card-reader payment, then a checked-in payment; anything else falls back to swipe. For
     * example, a CardReader payment on a Bluetooth port yields the EMV controller, while the same
     * payment on any other port ends in the swipe controller.
     */
    public static SDKUITransactionController create(
            final SDKTxNavigationFlow currentActivity,
            final TransactionSession transactionSession) {

        // Each call builds its own dialog manager, so controllers never share dialog views.
        final SDKDialogManager sdkDialogManager = setupDialogManager();

        final SDKUITransactionController transactionController;
        if (currentActivity.isOnReceiptScreen()) {
            transactionController = new ReceiptsUITransactionController(sdkDialogManager,
                    currentActivity);
        } else {
            final boolean isCardReaderFlow =
                    transactionSession.getPaymentType() == TransactionManager.PaymentType.CardReader;
            // The card reader manager is dereferenced on every non-receipt call, refunds included,
            // so it must be available here.
            final boolean isBluetoothCardReaderFlow =
                    PayPalHereSDK.getCardReaderManager().getActiveConnectedPort()
                            ==
                            CardReaderListener.ReaderConnectionTypes.Bluetooth;

            if (transactionSession.isRefund()) {
                // The refund kind is decided by the original transaction record, not by the reader
                // that is connected now.
                if (TransactionUtils.isEmvRefund(transactionSession.getTransactionRecord())) {
                    // EMV refund
                    transactionController = new EMVRefundUITransactionController(sdkDialogManager, currentActivity);
                } else {
                    // Swipe refund
                    transactionController = new SwipeRefundUITransactionController(sdkDialogManager, currentActivity);
                }
            } else if (isCardReaderFlow && isBluetoothCardReaderFlow) {
                transactionController = new EMVUITransactionController(sdkDialogManager, currentActivity);
            } else if ((transactionSession.getPaymentType() != null) && (transactionSession.getPaymentType().equals(TransactionManager.PaymentType.CheckedInPayment))) {
                transactionController = new CheckinUITransactionController(sdkDialogManager, currentActivity);
            } else {
                transactionController = new SwipeUITransactionController(sdkDialogManager, currentActivity);
            }
        }

        return transactionController;
    }

    /**
     * Creates an EMV UI transaction controller for use with the
     * {@linkplain com.paypal.merchant.sdk.TransactionManager}, navigating on the
     * current activity of the session's transaction controller.
     */
    public static EMVUITransactionController createEMVUITransactionControllerForTransactionManager(
            final TransactionSession transactionSession) {
        Logging.i(LOG_TAG, "createEMVUITransactionControllerForTransactionManager");
        final SDKDialogManager sdkDialogManager = setupDialogManager();

        // This navigation object has no activity of its own. Finishing and signature steps do
        // nothing, and isOnReceiptScreen is always false, so anything that needs an activity goes
        // through getActivity.
        final SDKTxNavigationFlow txNavigationFlow = new SDKTxNavigationFlow() {
            private final String LOG_TAG = SDKTxNavigationFlow.class.getSimpleName();

            @Override
            public Activity getActivity() {
                // Get the transaction manager internal activity
                return transactionSession.getTransactionController().getCurrentActivity();
            }

            @Override
            public void finishActivity() {
                // Nothing to finish
            }

            @Override
            public void startSignatureActivity() {
                // No signature activity flow
            }

            @Override
            public boolean isOnReceiptScreen() {
                return false;
            }

            @Override
            public void sendReceipt() {
                // Launch our receipt options activity
                Logging.d(LOG_TAG, "startReceiptActivity: starting the receipt activity");
                // The activity is looked up when the receipt is sent, so the receipt options
                // screen opens from whatever activity the session's controller holds at that
                // moment.
                final Activity activity = getActivity();
                activity.startActivity(new Intent(activity, ReceiptOptionsActivity.class));
            }
        };

        final EMVUITransactionController transactionController;
        // Both variants receive the same kind of navigation object and dialog manager; only the
        // refund flag of the session decides which one is built.
        if (transactionSession.isRefund()) {
            transactionController = new EMVRefundUIControllerForTransactionMngr(sdkDialogManager,
                    txNavigationFlow);
        } else {
            transactionController = new EMVUIControllerForTransactionMngr(sdkDialogManager,
                    txNavigationFlow);
        }
        return transactionController;
    }

    /**
     * Configures and creates the dialog manager
     *
     * @return configured instance of SDKDialogManager
     */
    private static SDKDialogManager setupDialogManager() {
        final SDKDialogManager sdkDialogManager = new SDKDialogManager();

        // The general dialog view is always added first, before any reader or tracking view.
        sdkDialogManager.addDialogView(new SDKUIDialogView());

        addReaderDialogViewIfRequired(sdkDialogManager);
        addTrackingView(sdkDialogManager);

        return sdkDialogManager;
    }

    /**
     * Adds nothing when the reader has no display, because the lookup returns null in that case.
     */
    public static void addReaderDialogViewIfRequired(final SDKDialogManager sdkDialogManager) {
        final SDKReaderDialogViewAdapter sdkReaderDialogView = getDialogViewForReaderWithDisplay();
        if (sdkReaderDialogView != null) {
            sdkDialogManager.addReaderDialogView(sdkReaderDialogView);
        }
    }

    private static void addTrackingView(final SDKDialogManager sdkDialogManager) {
        final CardReaderManagerImpl cardReaderManager = (CardReaderManagerImpl) PayPalHereSDK.getCardReaderManager();
        // No EMV device data selects the swipe tracking view; any EMV data present selects the EMV
        // tracking view.
        if (cardReaderManager.getEMVDeviceData() == null) {
            sdkDialogManager.addDialogView(new SDKSwipeTrackingView());
        } else {
            sdkDialogManager.addDialogView(new SDKEMVTrackingView());
        }
    }

    /**
     * Returns null for a reader without a display, so callers must check the result before adding
     * it.
     */
    public static SDKReaderDialogViewAdapter getDialogViewForReaderWithDisplay() {
        SDKReaderDialogViewAdapter sdkReaderDialogViewAdapter = null;
        final CardReaderManagerImpl cardReaderManager = (CardReaderManagerImpl) PayPalHereSDK.getCardReaderManager();
        if (cardReaderManager.doesTheReaderHaveADisplay()) {
            // A pending mandatory software update takes precedence over the regular reader dialog
            // view.
            if (cardReaderManager.isMandatoryUpdateRequired()) {
                Logging.d(LOG_TAG, "Returning sofware update view");
                sdkReaderDialogViewAdapter = new SDKReaderWithPendingSWUpdateDialogView();
            } else {
                Logging.d(LOG_TAG, "Returning Regular dialog view for reader");
                sdkReaderDialogViewAdapter = new SDKReaderDialogView();
            }
        }

        return sdkReaderDialogViewAdapter;
    }
}
