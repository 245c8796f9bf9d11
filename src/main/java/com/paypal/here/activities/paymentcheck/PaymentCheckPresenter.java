/*
 * Drives the check payment notes screen. On init it fills the warning text. On NEXT_PRESSED it
 * stores the typed note on the active invoice and submits a cheque payment. The inner result
 * handler records the transaction and moves to the thank-you screen on success. On failure it
 * marks the tracking transaction failed and passes the invoice to the error presenter. Page views
 * and link clicks go to the tracking dispatcher.
 */
package com.paypal.here.activities.paymentcheck;

import com.paypal.android.base.commons.app.ResourceService;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.R;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.activities.error.InvoiceErrorPresenter;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.TransactionRecord;

/**
 * Presenter for the Check Payment Notes screen
 */
public class PaymentCheckPresenter extends
        AbstractPresenter<PaymentCheck.View, PaymentCheckModel, PaymentCheck.Controller> implements
        PaymentCheck.Presenter, FPTIInstrumentation {

    /**
     * Read once at construction from the merchant's available features; when false, the warning
     * text is blanked.
     */
    private boolean _canScanCheck;
    private TrackingServiceDispatcher _trackingServiceDispatcher;
    private PaymentService _paymentService;
    private ResourceService _resourceService;
    private InvoiceErrorPresenter _invoiceErrorPresenter;
    private IMerchant _merchant;

    /**
     * Constructor
     *
     * @param model        {@link com.paypal.here.activities.paymentcheck.PaymentCheckModel}
     * @param view         {@link PaymentCheck.View}
     * @param controller   {@link PaymentCheck.Controller}
     * @param allServices  {@link DomainServices}
     */
    public PaymentCheckPresenter(PaymentCheckModel model, PaymentCheck.View view,
            PaymentCheck.Controller controller, DomainServices allServices,
            ApplicationServices applicationServices, InvoiceErrorPresenter invoiceErrorPresenter) {
        super(model, view, controller);
        this._invoiceErrorPresenter = invoiceErrorPresenter;
        this._paymentService = allServices.paymentService;
        this._trackingServiceDispatcher = allServices.trackingDispatcher;
        this._resourceService = applicationServices.resourceService;
        // The active merchant is kept for the currency code and payer id logged after a successful
        // payment.
        _merchant = allServices.merchantService.getActiveUser();
        _canScanCheck = _merchant.getAvailableFeatures().canScanCheck();
    }

    @Override
    public void processViewEvent(ViewEvent event) {
        // Any other event type is ignored.
        if (event.type.equals(PaymentCheck.View.OptionalNotesActions.NEXT_PRESSED)) {
            onNextPressed();
        }
    }

    @Override
    public void initComponents() {
        reportPageView(Pages.CheckGrandChildMemo);

        String warning = _resourceService.getString(R.string.MaxCheckNoteWarning);

        // Without the scan-check feature, maxMessage becomes an empty string, so the view shows no
        // warning.
        if (!_canScanCheck) {
            warning = "";
        }
        _model.maxMessage.set(warning);
    }

    /**
     * Nothing reacts to model changes; the note is read only when Next is pressed.
     */
    @Override
    public void modelChanged(ModelChangeEvent event) {
    }

    @Override
    public void onBackKeyPressed() {
        reportLinkClick(Links.BackCheckMemo);
    }

    /**
     * Handle Click from View and store invoice/notes
     */
    public void onNextPressed() {
        reportLinkClick(Links.NextCheckMemo);
        // The note is copied to the active invoice before submitting, so the invoice holds it when
        // processPayment runs.
        _paymentService.getActiveInvoice().setNote(_model.checkNotes.value());
        submitAuthorizePaymentRequest();
    }

    public void submitAuthorizePaymentRequest() {
        // Logs CashNext in addition to the NextCheckMemo click already logged by onNextPressed.
        reportLinkClick(Links.CashNext);
        PaymentResultHandler paymentResultHandler = new PaymentResultHandler();

        // The payment-check tracking transaction opened here is closed by endTransaction on
        // success or by failTransaction on error in the handler.
        _trackingServiceDispatcher.beginTransaction("payment-check");

        _paymentService.processPayment(TransactionManager.PaymentType.Cheque, paymentResultHandler);
    }

    /**
     * An inner class, so its callbacks reach the presenter's services, merchant and controller.
     */
    class PaymentResultHandler implements
            DefaultResponseHandler<TransactionManager.PaymentResponse, PPError<TransactionManager.PaymentErrors>> {

        private PaymentResultHandler() {
        }

        @Override
        public void onSuccess(TransactionManager.PaymentResponse paymentResponse) {

            TransactionRecord transactionRecord = paymentResponse.getTransactionRecord();
            // The record is stored and the invoice gets its transaction id before navigation, so
            // both are set when the thank-you screen opens.
            _paymentService.setActiveTransactionRecord(transactionRecord);
            _paymentService.getActiveInvoice().setTransactionID(transactionRecord.getTransactionId());
            // Logs the method "Check", the grand total as text, the merchant currency code and the
            // payer id.
            _trackingServiceDispatcher.logPaymentComplete("Check", _paymentService
                    .getActiveInvoice().getGrandTotal().toString(), _merchant.getCurrencyCode(),
                    _merchant.getPayerId());
            _trackingServiceDispatcher.endTransaction("payment-check");
            // Only the success path navigates away; on error the screen stays open.
            _controller.skipScanCheck(paymentResponse.isReceiptSent());
        }

        @Override
        public void onError(PPError<TransactionManager.PaymentErrors> ppError) {
            // Marks the same payment-check transaction failed instead of ending it.
            _trackingServiceDispatcher.failTransaction("payment-check");
            PaymentCheckPresenter.this.reportErrorPageView(Errors.CashError);
            // The invoice error presenter is asked to check the active invoice's state after the
            // failed attempt.
            _invoiceErrorPresenter.ensureInvoiceStateValid(_paymentService.getActiveInvoice());
        }
    }

    @Override
    public void reportErrorPageView(Errors errors) {

    }

    @Override
    public void reportPageView(Pages pages) {
        _trackingServiceDispatcher.logPageView(pages);
    }

    @Override
    public void reportLinkClick(Links links) {
        _trackingServiceDispatcher.logLink(links);
    }
}
