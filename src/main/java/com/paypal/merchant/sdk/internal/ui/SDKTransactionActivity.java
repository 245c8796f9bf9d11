package com.paypal.merchant.sdk.internal.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.TransactionSession;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.TransactionManagerImpl;
import com.paypal.merchant.sdk.internal.ui.interfaces.SDKTxNavigationFlow;
import com.paypal.merchant.sdk.internal.ui.receipts.receiptoptions.ReceiptOptionsActivity;
import com.paypal.merchant.sdk.internal.ui.signature.SignatureActivity;
import com.paypal.merchant.sdk.internal.util.Logging;

/**
 * <p>The parent class for all transaction related Activity's</p>
 * <p/>
 * <p>The actual implementations of behavioral logic that result from the user interacting
 * with these UI elements is left to the {@link SDKUITransactionController}</p>
 * <p/>
 * <p>This class shouldn't know of or refer to any dialogs defined or used in the SDK, i.e. it shouldn't
 * have any getter or setter methods specifid to any sort of dialog.</p>
 */
public abstract class SDKTransactionActivity extends SDKActivity implements SDKTxNavigationFlow {
    private static final String LOG_TAG = SDKTransactionActivity.class.getSimpleName();

    public static final int ACTIVITY_RESULT_CODE_CANCELLED = 6003;
    public static final int ACTIVITY_RESULT_CODE_RECEIPT_SENT = 6006;
    public static final int ACTIVITY_REQUEST_CODE_EMAIL = 5003;
    public static final int ACTIVITY_REQUEST_CODE_TEXT = 5004;
    public SDKUITransactionController mSDKUITransactionController;
    public TransactionSession mTransactionSession;
    protected TransactionManagerImpl mTransactionManager;

    @Override
    /**
     * Components are set up in {@link com.paypal.merchant.sdk.internal.ui.SDKActivity#onCreate(Bundle)}.
     *
     * @param savedInstanceState activities saved instance state
     */
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logging.d(LOG_TAG, "onCreate");
    }

    /**
     * Also stores the manager in the field, though initComponents fetches it again. A null session
     * counts as invalid because initComponents builds the controller from it.
     */
    @Override
    protected boolean isSessionValid() {
        //here we need to assure that TransactionManager is available
        //this prevents activity to be created when there is some low memory and sdk has been released
        mTransactionManager = (TransactionManagerImpl) PayPalHereSDK.getTransactionManager();
        if (mTransactionManager != null && mTransactionManager.getTransactionSession() != null) {
            return true;
        }
        return false;
    }

    /**
     * Sets the requested orientation to sensor portrait if the SDK is configured as portrait only,
     * otherwise to sensor landscape.
     */
    @Override
    public void initLayout() {
        super.initLayout();

        // A boolean resource, so its value can differ by device configuration through resource
        // qualifiers.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * Sets up the transaction manager, the transaction session and the {@link SDKUITransactionController}
     */
    @Override
    public void initComponents() {
        // Called by SDKActivity.onCreate only after isSessionValid saw a non-null manager and
        // session.
        mTransactionManager = (TransactionManagerImpl) PayPalHereSDK.getTransactionManager();
        mTransactionSession = mTransactionManager.getTransactionSession();
        // The factory asks this activity for isOnReceiptScreen. A subclass returning true gets the
        // receipts controller instead of a payment one.
        mSDKUITransactionController = TransactionControllerFactory.create(this, mTransactionSession);
    }

    /**
     * Unregisters all listeners held by the {@link SDKUITransactionController}
     */
    @Override
    protected void onDestroy() {
        Logging.d(LOG_TAG, "onDestroy");
        // Null when initComponents never ran, for example after a failed session check.
        if (mSDKUITransactionController != null) {
            mSDKUITransactionController.unRegisterAllListeners(true);
        }

        super.onDestroy();
    }

    @Override
    public void finishActivity() {
        Logging.v(LOG_TAG, "finishActivity");

        // Listeners are released here and again in onDestroy, so unRegisterAllListeners runs twice
        // on this path.
        mSDKUITransactionController.unRegisterAllListeners(true);
        finish();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public boolean isOnReceiptScreen() {
        return false;
    }

    @Override
    public void sendReceipt() {
        // The receipt screen is started before this activity finishes, so the next screen is
        // already queued when this one leaves the stack.
        startReceiptActivity();
        finishActivity();
    }

    @Override
    public void startSignatureActivity() {
        Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),
                mTransactionSession.getInvoice(), "starting signature Activity");
        final Intent intent = new Intent(this, SignatureActivity.class);
        startActivity(intent);
        // Finishing here removes the payment activity, so back navigation from the signature
        // screen does not return to it.
        finishActivity(); // finish the payment activity on the current stack
    }

    public void startReceiptActivity() {
        Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(),
                mTransactionSession.getInvoice(), "starting Receipt Activity");
        startActivity(new Intent(this, ReceiptOptionsActivity.class));
    }

}
