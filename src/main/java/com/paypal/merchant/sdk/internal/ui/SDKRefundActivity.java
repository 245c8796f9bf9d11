/*
 * Starts a swipe refund once the base activity has built its transaction controller. It casts that
 * controller to the refund type and runs the pre-verification checks. Depending on the result, it
 * finishes, stays open while the controller shows a failure dialog, or validates the refund and
 * starts its flow.
 */
package com.paypal.merchant.sdk.internal.ui;

import android.os.Bundle;

import com.paypal.merchant.sdk.internal.ui.swipe.SwipeRefundUITransactionController;
import com.paypal.merchant.sdk.internal.util.Logging;

public class SDKRefundActivity extends SDKTransactionActivity {
    private static final String LOG_TAG = SDKRefundActivity.class.getSimpleName();
    protected SwipeRefundUITransactionController mSwipeUiTransactionController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logging.d(LOG_TAG, "onCreate IN");

        // The base onCreate builds the controller only when the session is valid, so null here
        // means there is no session and the activity closes at once. The cast relies on the
        // factory having chosen the swipe refund controller for this session.
        mSwipeUiTransactionController = (SwipeRefundUITransactionController) mSDKUITransactionController;
        if (mSwipeUiTransactionController == null) {
            finish();
            return;
        }

        final SDKUITransactionController.PreVerificationCheckResultType preVerificationCheckResultType =
                mSwipeUiTransactionController.performPreVerificationChecks();
        if (preVerificationCheckResultType.equals(SDKUITransactionController.PreVerificationCheckResultType.Failure)) {
            Logging.d(LOG_TAG, "Error handled in performPreVerificationChecks. " +
                    "Hence returning from here itself.");
            finish();
        } else if (preVerificationCheckResultType.equals(SDKUITransactionController.PreVerificationCheckResultType.ShowFailureDialog)) {
            Logging.d(LOG_TAG, "PreVerificationCheck failed and the SDK is displaying a dialog for the same.");
        } else {
            // Only a result other than the two failure types reaches this point; a refund that
            // fails validation closes the activity instead of starting the flow.
            if (!mSwipeUiTransactionController.validateBeginRefund()) {
                finish();
            } else {
                mSwipeUiTransactionController.startTransactionFlow();
            }
        }
    }
}
