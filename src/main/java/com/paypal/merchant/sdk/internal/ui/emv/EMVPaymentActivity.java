/*
 * Starts a chip-and-pin payment. The inherited onCreate supplies mTransactionSession and
 * mSDKUITransactionController, and this class uses that controller as an
 * EMVUITransactionController. Pre-verification checks run first, and only a result that is neither
 * Failure nor ShowFailureDialog moves on to amount confirmation and reading card data.
 */
package com.paypal.merchant.sdk.internal.ui.emv;

import android.os.Bundle;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.ui.SDKTransactionActivity;
import com.paypal.merchant.sdk.internal.ui.SDKUITransactionController;
import com.paypal.merchant.sdk.internal.util.Logging;

/**
 * Activity used for a Chip and Pin Payment
 * 
 */
public class EMVPaymentActivity extends SDKTransactionActivity {
	private static final String LOG_TAG = EMVPaymentActivity.class.getSimpleName();
	
	protected EMVUITransactionController mEMVUITransactionController;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The session can be null here, and the step is then logged with a null invoice.
		InvoiceImpl invoice = mTransactionSession != null ? mTransactionSession.getInvoice() : null;
    	Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), invoice, "EMVPaymentActivity onCreate");
    	
		// A null controller means no transaction is set up, so the activity finishes without
		// running any checks.
		mEMVUITransactionController = (EMVUITransactionController) mSDKUITransactionController;
		if (mEMVUITransactionController == null) {
			finish();
			return;
		}
		
		SDKUITransactionController.PreVerificationCheckResultType preCheckResult = mEMVUITransactionController .performPreVerificationChecks();

		if (preCheckResult.equals(SDKUITransactionController.PreVerificationCheckResultType.Failure)) {
			Logging.d(LOG_TAG, "Error handled in performPreVerificationChecks. Hence returning from here itself.");
			finish();
		} else if (preCheckResult.equals(SDKUITransactionController.PreVerificationCheckResultType.ShowFailureDialog)) {
			Logging.d(LOG_TAG, "PreVerificationCheck failed and the SDK is displaying a dialog for the same.");
		} else {
			mEMVUITransactionController.showAmountConfirmationAndGetCardData();	
		}
	}
}
