/*
 * Contract for the sales details screen's MVP parts: the controller activity handles navigation
 * and activity results, the presenter loads data and drives the view, and the view builds a top
 * payment info section and a bottom action buttons section. Button presses inside dialogs come
 * back to a listener as SalesDetailsActions values, and SalesDetailsFactory picks which section
 * classes to build from the invoice's payment method and details.
 */
package com.paypal.here.activities.salesdetails;

import android.webkit.WebView;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.here.domain.invoicing.InvoiceDetails;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.PaymentMethod;

import java.math.BigDecimal;

public interface SalesDetails {

    interface Controller extends NavigationController {
        void goBack();

        void goToCustomerInfo(final String invoiceId, final Invoice.Status status);

        /**
         * In SalesDetailsController, refundableAmount reaches the refund screen as a double and
         * paymentMethod must be non-null.
         */
        void goToRefund(final String orderNumber, final String invoiceId, final String transactionId,
                        final String invoiceNumber, final BigDecimal totalAmount, final BigDecimal refundableAmount, final PaymentMethod paymentMethod);

        void goToChargeActivity();

        void goToCancelInvoiceSuccess(final String invoiceId);

        void goToDeleteInvoiceSuccess(final String invoiceId);

        void goToSendReceipt(final String orderNumber);

        void print(final String transactionId);

    }

    /**
     * SalesDetailsController calls refreshAfterRefund with getTransactionID when the refund screen
     * returns RESULT_OK, and getCustomerInfo when the customer info screen does.
     */
    interface Presenter extends IPresenter<SalesDetails.View> {
        void getCustomerInfo();

        void refreshAfterRefund(final String transactionId);

        String getTransactionID();
    }

    interface View extends IView {

        void disableButtons();

        void enableButtons();

        /**
         * SalesDetailsFactory.ViewFactory picks the section: PayPal details or a PAYPAL,
         * CREDITCARD or DEBITCARD method give the PayPal view, other non-INVOICE methods the other
         * view, and anything else null.
         */
        void createPaymentInfo(PaymentMethod paymentMethod, InvoiceDetails.PaymentDetails paymentDetails);

        /**
         * For the buttons, PayPal details or a cash, card, PayPal or check method get the refund
         * and print section, INVOICE gets invoice buttons, and every other case gets draft buttons
         * if the status is DRAFT, else null.
         */
        void createActionButtons(PPHInvoice thisInvoice);

        void enableRefunds(boolean refundable);

        void enablePrintReceipt(boolean enable);

        void showFullRefundConfirmation();

        void refreshAfterCashOrCheckRefund();

        void launchConfirmCancelInvoiceDialog();

        void launchCancelInvoiceSuccessfulDialog();

        void launchCancelErrorDialog(String errorMessage);

        void showCancelInvoiceDialog();

        void showDeleteInvoiceDialog();

        void dismissDialog();

        void launchConfirmDeleteInvoiceDialog();

        void launchDeleteErrorDialog(String errorMessage);

        void showFetchHistoryDialog();

        void launchDeleteInvoiceSuccessfulDialog();

        void launchRefundErrorDialog();

        void showRefundProcessingDialog();

        void launchConfirmCheckRefundDialog();

        WebView getPrinterWebView();

        /**
         * Interface to wrap the top part of the Sales Details screen
         * contains the logic for visualizing the top groups
         */
        public interface PaymentInfoView {
            android.view.View getView();

            void renderMapView(final String mapUrl);

            void renderTransactionID(final String transactionID);

            void renderPaymentType(final String paymentType);

            void renderPaymentDetails(final String paymentDetails);

        }

        /**
         * Interface to wrap the bottom part of the Sales Details screen
         * contains the logic for visualizing the button groups
         */
        public interface ActionButtonsView {
            android.view.View getView();

            void renderMapView(final String mapUrl);

            /**
             * SalesDetailsButtonsView shows or hides its refund container; the base class default
             * ignores the call.
             */
            void enableRefund(final boolean enable);

            void enablePrintReceipt(final boolean enable);
        }

        /**
         * Enum of events for buttons created to be used in dialogs.
         */
        public enum SalesDetailsActions implements EventType {
            FULL_REFUND_PRESSED,
            CONFIRM_CANCEL_INVOICE_PRESSED,
            INVOICE_CANCELLED_ACKNOWLEDGED,
            CONFIRM_DELETE_INVOICE_PRESSED,
            INVOICE_DELETE_ACKNOWLEDGED

        }

        /**
         * Callback handler for view buttons created in the dialogs.
         */
        public interface ActionButtonsListener {
            void onButtonPressed(SalesDetailsActions button);
        }
    }
}
