/*
 * Refund version of the swipe controller: starting the flow clears any dialog and runs the refund
 * at once, without waiting for a card swipe.
 */
package com.paypal.merchant.sdk.internal.ui.swipe;

import com.paypal.merchant.sdk.internal.ui.dialogs.SDKDialogManager;
import com.paypal.merchant.sdk.internal.ui.interfaces.SDKTxNavigationFlow;
import com.paypal.merchant.sdk.internal.util.Logging;

public class SwipeRefundUITransactionController extends SwipeUITransactionController {
    private static final String LOG_TAG = SwipeRefundUITransactionController.class.getSimpleName();

    public SwipeRefundUITransactionController(SDKDialogManager dialogManager,
                                              SDKTxNavigationFlow transactionFlow) {
        super(dialogManager, transactionFlow);
    }

    @Override
    public void onStartOfTransactionFlow() {
        Logging.d(LOG_TAG, "onStartOfTransactionFlow");

        clearDialog();
        doRefund();
    }

    @Override
    public void onSuccessfulCardRead() {}
}
