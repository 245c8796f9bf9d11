/*
 * Drives the signature screen of a card payment. It reads the transaction session from the SDK's
 * transaction manager and tells the activity whether to show a cancel button. It then passes the
 * captured signature bitmap to the session and asks the UI transaction controller to finalize the
 * payment. initComponents must run before any other method here, because it fills the manager and
 * session fields the rest dereference. Cancelling always goes through a yes/no dialog.
 */
package com.paypal.merchant.sdk.internal.ui.signature;

import android.graphics.Bitmap;

import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.TransactionSession;
import com.paypal.merchant.sdk.internal.TransactionManagerImpl;
import com.paypal.merchant.sdk.internal.ui.Presenter;
import com.paypal.merchant.sdk.internal.ui.SDKUITransactionController;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKUIAlertDialogPresenter;
import com.paypal.merchant.sdk.internal.util.StringUtil;

public class SignaturePresenter extends Presenter {
    /**
     * The screen this presenter drives; it also hosts every alert dialog shown here.
     */
    private SignatureActivity signatureActivity;

    protected TransactionManager mTransactionManager;
    protected TransactionSession mTransactionSession;
    private SDKUITransactionController mSDKUITransactionController;

    public SignaturePresenter(SignatureActivity signatureActivity,
                              SDKUITransactionController sdkuiTransactionController) {
        this.signatureActivity = signatureActivity;
        this.mSDKUITransactionController = sdkuiTransactionController;
    }

    @Override
    public void initComponents() {
        super.initComponents();

        mTransactionManager = PayPalHereSDK.getTransactionManager();
        // getTransactionSession exists only on TransactionManagerImpl, so the cast is needed; a
        // manager of any other class would throw ClassCastException here.
        mTransactionSession = ((TransactionManagerImpl)mTransactionManager).getTransactionSession();
    }

    @Override
    public void onLayoutInitialized() {
        super.onLayoutInitialized();

        // The cancel button is shown only for chip or contactless chip sessions, the same test
        // handleBackPressed uses, so the button and the back key agree.
        signatureActivity.setVisibilityOfCancelButton(
                mTransactionSession.isChipTransaction() ||
                        mTransactionSession.isContactLessChipTransaction());
        mSDKUITransactionController.showWaitingForSignatureDialogOnReader();
    }

    public String getCardType() {
        // Expects the session to hold a credit card; a null issuer, or a null code name, yields an
        // empty string instead.
        return ((mTransactionSession.getCreditCard().getCardIssuer() != null) ?
                StringUtil.emptyIfNull(mTransactionSession.getCreditCard().getCardIssuer().getCodeName()) : "");
    }

    public String getLastFourDigits() {
        // Also expects a credit card in the session; a null last-four value becomes an empty
        // string.
        return StringUtil.emptyIfNull(mTransactionSession.getCreditCard().getLastFourDigits());
    }

    /**
     * Only chip and contactless chip transactions can be cancelled from the back key. Any other type
     * gets an alert saying cancellation is not allowed.
     */
    public void handleBackPressed() {
        if (mTransactionSession.isChipTransaction() || mTransactionSession.isContactLessChipTransaction()) {
            cancelTransaction();
        } else {
            handleNoCancelAllowed();
        }
    }

    private void handleNoCancelAllowed() {
        // Informational alert with only an OK label; its listener just closes the dialog, so the
        // transaction and the signature screen are left as they were.
        SDKUIAlertDialogPresenter.getDialogPresenter().showAlertDialog(signatureActivity,
            R.string.sdk_actvy_signature_cancel_transaction_notallowed,
            R.string.sdk_actvy_signature_cancel_transaction_notallowed_message,
                R.string.sdk_OK, -1,
                new SDKUIAlertDialogPresenter.SDKDialogListenerAdapter() {
                    @Override
                    public void onPositiveButtonClick() {
                        SDKUIAlertDialogPresenter.getDialogPresenter().closeDialog();
                    }
                });
    }

    public void cancelTransaction() {
        // Confirmation dialog: Yes closes it and has the controller cancel from the signature
        // screen, while No only closes it and the signature can still be taken.
        SDKUIAlertDialogPresenter.getDialogPresenter().showAlertDialog(signatureActivity,
            R.string.sdk_actvy_signature_cancel_transaction,
            R.string.sdk_actvy_signature_cancel_transaction_message,
                R.string.sdk_yes, R.string.sdk_no,
                new SDKUIAlertDialogPresenter.SDKDialogListenerAdapter() {
                    @Override
                    public void onPositiveButtonClick() {
                        SDKUIAlertDialogPresenter.getDialogPresenter().closeDialog();
                        mSDKUITransactionController.cancelTransactionOnSignatureScreen();
                    }

                    @Override
                    public void onNegativeButtonClick() {
                        SDKUIAlertDialogPresenter.getDialogPresenter().closeDialog();
                    }
                });
    }

    public void finalizePayment(Bitmap bitmap) {
        ((TransactionManagerImpl)mTransactionManager).setBitmapToTransactionSession(bitmap);
        mSDKUITransactionController.finalizePayment();
    }
}
