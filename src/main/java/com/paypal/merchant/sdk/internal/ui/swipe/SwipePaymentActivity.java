/*
 * Entry screen for a swipe transaction. After the base activity is created, it takes the base
 * class's controller as a swipe controller and runs its pre-verification checks. It starts the
 * transaction flow only when those checks pass. A missing controller or a plain Failure closes the
 * activity at once, while ShowFailureDialog keeps it open under the dialog.
 */
package com.paypal.merchant.sdk.internal.ui.swipe;

import android.os.Bundle;

import com.paypal.merchant.sdk.internal.ui.SDKTransactionActivity;
import com.paypal.merchant.sdk.internal.ui.SDKUITransactionController;
import com.paypal.merchant.sdk.internal.util.Logging;

public class SwipePaymentActivity extends SDKTransactionActivity {
    private static final String LOG_TAG = SwipePaymentActivity.class.getSimpleName();
    protected SwipeUITransactionController mSwipeUiTransactionController;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        Logging.d(LOG_TAG, "onCreate IN");

        // Relies on the base class having set mSDKUITransactionController; the cast fails with
        // ClassCastException if it holds a non-swipe controller.
        mSwipeUiTransactionController = (SwipeUITransactionController)mSDKUITransactionController;
        if (mSwipeUiTransactionController == null) {
            finish();
            // Returning here keeps the pre-verification checks from running on a null controller
            // after finish.
            return;
        }

        SDKUITransactionController.PreVerificationCheckResultType preVerificationCheckResultType =
                                mSwipeUiTransactionController.performPreVerificationChecks();
        if (preVerificationCheckResultType.equals(SDKUITransactionController.PreVerificationCheckResultType.Failure)) {
            Logging.d(LOG_TAG, "Error handled in performPreVerificationChecks. Hence returning from here itself.");
            finish();
        } else if (preVerificationCheckResultType.equals(SDKUITransactionController.PreVerificationCheckResultType.ShowFailureDialog)) {
            Logging.d(LOG_TAG, "PreVerificationCheck failed and the SDK is displaying a dialog for the same.");
        } else {
            mSwipeUiTransactionController.startTransactionFlow();
        }
    }
}
