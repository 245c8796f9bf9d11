package com.paypal.here.activities.refund;

import android.app.Activity;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.merchant.sdk.domain.ReceiptDetails;
import com.paypal.merchant.sdk.domain.TransactionRecord;

/** 
 * Refund screen: lets the merchant enter and confirm the amount to refund.
 */
public interface Refund
{
    /**
     * View contract implemented by RefundView; RefundController builds it and hands it to the
     * presenter.
     */
    interface View extends IView
    {
        /**
         * Events the view raises. RefundPresenter.processViewEvent turns REFUND_CLICKED into the
         * amount check and the refund.
         */
        enum RefundWithoutCardActions implements EventType
        {
            REFUND_CLICKED;
        }

        /**
         * Close refund dialog
         */
        void closeDialog();
        
        /**
         * Launch error dialog returned from trying to process refund
         */
        void launchRefundErrorDialog();

        /**
         * launch invalid refund amount dialog 
         */
        void launchInvalidRefundAmountDialog();

        /**
         * Opens the processing dialog
         */
        void openProcessingDialog();

        /**
         * Change color of the refund amount based upon $0
         * @param positiveOrZero if the refund amount is positive
         */
        void updateRefundAmountTextColor(boolean positiveOrZero);

        /**
         * Grey out refund button if $0 and vice versa
         * @param isEnabled if the refund button is enabled or not
         */
        void toggleRefundEnabled(boolean isEnabled);
        
        /**
         * Shows contactless timeout dialog
         */
        void showContactlessTimeoutDialog(final Activity activity,
                final android.view.View.OnClickListener onRetry,
                final android.view.View.OnClickListener onCancel);

        /**
         * Makes the amount not editable
         */
        void makeAmounNotEditable();
        
    }

    /**
     * RefundPresenter keeps the invoice id and the starting remaining amount fixed for the life of
     * the screen.
     */
    interface Presenter extends IPresenter<View>
    {
        /**
         * Records the refund on the invoice and processes it
         */
        void completeRefundRequest();

        /**
         * Handles on refund failure
         */
        void onRefundFailure();

        /**
         * Handles on refund success
         * @param transactionRecord Transaction Record
         */
        void onRefundSuccess(final TransactionRecord transactionRecord);

        /**
         * Adds refund details to an invoice
         * @param transactionType The transaction type of the refund
         */
        void addReceiptDetails(ReceiptDetails.TransactionType transactionType);
    }

    /**
     * RefundController implements this; both methods are called by the presenter after the refund
     * finishes or on back navigation.
     */
    interface Controller extends NavigationController
    {
        /**
         * Launches the thank you page
         */
        void goToThankYou();

        /**
         * Processes the back button
         */
        void onBackPressed();
    }
}
