/*
 * Starts a chip-and-pin refund. It follows the payment activity's order: take the inherited
 * controller as an EMVRefundUITransactionController, then run the pre-verification checks. After
 * that, validateBeginRefund must return true before startTransactionFlow begins the refund.
 */
package com.paypal.merchant.sdk.internal.ui.emv;

import android.os.Bundle;

import com.paypal.merchant.sdk.internal.ui.SDKTransactionActivity;
import com.paypal.merchant.sdk.internal.ui.SDKUITransactionController;
import com.paypal.merchant.sdk.internal.util.Logging;

/**
 * Activity used for Refunding transaction done on Chip and Pin Mode.
 * 
 */
public class EMVRefundActivity extends SDKTransactionActivity {
	private static final String LOG_TAG = EMVRefundActivity.class.getSimpleName();

	protected EMVRefundUITransactionController mEMVUITransactionController;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logging.d(LOG_TAG, "onCreate IN");

		// A null controller finishes the activity at once, so none of the checks below run.
		mEMVUITransactionController = (EMVRefundUITransactionController) mSDKUITransactionController;
		if (mEMVUITransactionController == null) {
			finish();
			return;
		}

		SDKUITransactionController.PreVerificationCheckResultType preCheckResult = mEMVUITransactionController.performPreVerificationChecks();

		if (preCheckResult.equals(SDKUITransactionController.PreVerificationCheckResultType.Failure)) {
			Logging.d(LOG_TAG, "Error handled in performPreVerificationChecks. Hence returning from here itself.");
			finish();
		} else if (preCheckResult.equals(SDKUITransactionController.PreVerificationCheckResultType.ShowFailureDialog)) {
			Logging.d(LOG_TAG, "PreVerificationCheck failed and the SDK is displaying a dialog for the same.");
		} else if (!mEMVUITransactionController.validateBeginRefund()) {
			finish();
		} else {
			mEMVUITransactionController.startTransactionFlow();
		}
	}
}
