/*
 * Declares the contract for the card reader payment screen as three nested interfaces. The
 * presenter drives payment, tips and reader activation, and also receives card events raised while
 * a transaction runs. The view shows the dialogs and toasts the presenter asks for and reports
 * user choices back as CardReaderScreenActions events. The navigation controller moves between the
 * tip, thank-you, EMV summary, reader connection, how-to-connect and Bluetooth settings screens.
 */
package com.paypal.here.activities.cardreader;

import android.app.Activity;
import android.app.Dialog;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.services.transaction.PPHTransactionControllerService;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.TransactionManager;

public interface CardReader {

    /**
     * An implementation has to handle two kinds of calls: calls from its view, through IPresenter
     * typed to this View, and card events during a transaction, through the transaction
     * controller's listener interface.
     */
    interface Presenter extends IPresenter<View>, PPHTransactionControllerService.CardEventsDuringTransactionListener {
        void ensureInvoiceStateValid(PPHInvoice pphInvoice);
        void processPayment(TransactionManager.PaymentType paymentType, boolean tipRequired);
        boolean shouldPerformTipFlow();
        void handlePayAfterTip(TransactionManager.PaymentType paymentType);

        boolean canGoBack();

        /**
         * Pause and resume take a reader type, so each kind of reader can be suspended and
         * restarted on its own rather than all at once.
         */
        void pausePaymentOnReader(CardReaderListener.ReaderTypes readerType);
        void resumePaymentOnReader(CardReaderListener.ReaderTypes readerType);
        void activateReader();
        void deactivateReader();
        void checkAutoConnect();
        void checkIsSoftwareUpdatesNotificationRequired(boolean isSoftwareUpdatesNotificationRequired);
    }

    interface View extends IView {
        void showLoadingDialog();
        void hideLoadingDialog();
        void showGenericErrorToast();
        /**
         * Unlike the other show methods, this one returns the Dialog it opens, so the caller keeps
         * a handle to it.
         */
        Dialog launchConnectionProgressDialog(String message);
        void showNoPairedDevicesDialog();
        void showBluetoothDisabledDialog();
        void showCardReaderUpgradeRequired(boolean showMessage, int status);
        void showEmvCardReaderDisconnected();
        void showEMVTipDialog(android.view.View.OnClickListener listener);
        void showContactlessTimeoutDialog(Activity activity, android.view.View.OnClickListener listener, android.view.View.OnClickListener listener2);
        void showAutoConnectFailedTryAgainDialog();
        void showAutoConnectFailedTroubleshootDialog();
        void dismissDialog();
        void showMultipleCardReaderDialog();

        /**
         * These are EventType values, so they can travel through the base event mechanism. Some
         * stand for user choices in dialogs and others only for tracking reports.
         */
        enum CardReaderScreenActions implements EventType {
            AUTO_CONNECT_CANCELLED,
            BLUETOOTH_DISABLED_DIALOG_CANCEL,
            GO_TO_BLUETOOTH,
            ON_FAILED_AUTO_CONNECT_DIALOG_YES,
            ON_FAILED_TRY_AGAIN_YES,
            ON_FAILED_TRY_AGAIN_NO,
            ON_FAILED_AUTO_CONNECT_DIALOG_NO,
            ON_INSTALL_SW_UPDATES_LATER,
            ON_INSTALL_SW_UPDATES_NOW,
            REPORT_EMV_CONNECTION_ATTEMPT,
            REPORT_EMV_DISCONNECTED,
            REPORT_UPDATE_CARD_READER_ALERT,
            REPORT_DEVICE_UPDATE_CARD_READER_ALERT,
            REPORT_UPDATE_INSTALL_LATER_LINK,
            REPORT_UPDATE_INSTALL_NOW_LINK,
            EMV_PAYMENT_CANCEL_TXN_BATTERY_LOW,
            REPORT_EMV_TRANSACTION_COMPLETE
        }

    }

    interface NavigationFlowController extends NavigationController {
        void gotoTips(boolean showBack);
        void goToThankYou(boolean showBack);
        void goToEMVCardReaderSummary();
        void gotoCardReaderConnectionController();
        void goToHowToConnectController(String marketingUrl, String lowerCaseDeviceName);
        void goToBluetoothSettings();
    }
}
