/*
 * Starts a checked-in customer's payment when the screen is created. Using the controller its base
 * activity supplies, it runs the pre-verification checks, and it hands control to the controller's
 * transaction flow only when they pass.
 */
package com.paypal.merchant.sdk.internal.ui.checkin;

import android.os.Bundle;

import com.paypal.merchant.sdk.internal.ui.SDKTransactionActivity;
import com.paypal.merchant.sdk.internal.ui.SDKUITransactionController;
import com.paypal.merchant.sdk.internal.util.Logging;

/**
 * Entry screen for a payment from a checked-in customer. It runs the pre-verification checks and
 * starts the payment only when they pass.
 */
public class CheckinPaymentActivity extends SDKTransactionActivity {
    private static final String LOG_TAG = CheckinPaymentActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logging.d(LOG_TAG, "onCreate IN");
        // With no controller from the base class there is nothing to check or start, so the screen
        // closes at once.
        if (mSDKUITransactionController == null) {
            finish();
            return;
        }

        SDKUITransactionController.PreVerificationCheckResultType preVerificationCheckResultType =
                mSDKUITransactionController.performPreVerificationChecks();
        // On Failure the controller has already handled the error, so the screen just closes. On
        // ShowFailureDialog the screen stays open while that dialog shows.
        if (preVerificationCheckResultType.equals(SDKUITransactionController.PreVerificationCheckResultType.Failure)) {
            Logging.d(LOG_TAG, "Error handled in performPreVerificationChecks. Hence returning from here itself.");
            finish();
        } else if (preVerificationCheckResultType.equals(SDKUITransactionController.PreVerificationCheckResultType.ShowFailureDialog)) {
            Logging.d(LOG_TAG, "PreVerificationCheck failed and the SDK is displaying a dialog for the same.");
        } else {
            // Any other result counts as a pass.
            mSDKUITransactionController.startTransactionFlow();
        }
    }
}
