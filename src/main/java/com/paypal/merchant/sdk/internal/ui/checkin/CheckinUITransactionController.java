package com.paypal.merchant.sdk.internal.ui.checkin;

import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKDialogManager;
import com.paypal.merchant.sdk.internal.ui.interfaces.SDKTxNavigationFlow;
import com.paypal.merchant.sdk.internal.ui.swipe.SwipeUITransactionController;
import com.paypal.merchant.sdk.internal.util.Logging;

/**
 * Drives a payment from a customer checked in with their PayPal account. There is no card: the
 * flow charges the checked-in account at once, and the customer, who approved paying on their own
 * phone, signs nothing, so the flow goes from the payment straight to the receipt.
 */
public class CheckinUITransactionController extends SwipeUITransactionController {
    private static final String LOG_TAG = CheckinUITransactionController.class.getSimpleName();

    public CheckinUITransactionController(SDKDialogManager dialogManager, SDKTxNavigationFlow transactionFlow) {
        super(dialogManager, transactionFlow);
    }

    @Override
    public void onStartOfTransactionFlow() {
        Logging.d(LOG_TAG, "onStartOfTransactionFlow");
        processPayment();
    }

    @Override
    public void handlePayResponse(TransactionManager.PaymentResponse paymentResponse) {
        mTransactionManager.setPayResponseToTransactionSession(paymentResponse);
        mTransactionManager.setResponseToTransactionSession(paymentResponse);
        onTransactionComplete();
    }
}
