/*
 * Works out the transaction outcome for the post-transaction screen. On initComponents it loads
 * the invoice (from the model's id, or the active one), fills the flags from either the refund or
 * the sale path, and records cash-drawer availability. Lifecycle hooks trigger the app-review
 * prompt and reset the view's buttons, and button presses go to the controller.
 */
package com.paypal.here.activities.thankyou;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.activities.experience.AppReview;
import com.paypal.here.activities.experience.AppReviewPresenterFactory;
import com.paypal.here.domain.invoicing.InvoiceIdentity;
import com.paypal.here.domain.invoicing.TransactionType;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.services.invoicing.InvoiceManagementService;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.printing.PrintingService;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.PaymentMethod;

/**
 * Presenter for the ThankYou screen.
 */
public class ThankYouPresenter extends AbstractPresenter<ThankYou.View, ThankYouModel, ThankYou.Controller>
        implements ThankYou.Presenter {

    private final PaymentService _paymentService;
    private final PrintingService _printingService;
    private final InvoiceManagementService _invoiceManagementService;

    public ThankYouPresenter(ThankYouModel model, ThankYou.View view, ThankYou.Controller controller,
            PrintingService printingService, PaymentService paymentService, InvoiceManagementService invoiceManagementService) {
        super(model, view, controller);
        _printingService = printingService;
        _paymentService = paymentService;
        _invoiceManagementService = invoiceManagementService;
    }

    @Override
    public void initComponents() {
        // The defaults run first, then the cash drawer flag is read from the printing service.
        setPaymentMethodDefaults();
        _model.cashDrawerEnabled.set(_printingService.isCashRegisterEnabled());
    }

    private void setPaymentMethodDefaults() {

        // An empty id falls back to the payment service's active invoice; otherwise the invoice is
        // looked up by id.
        PPHInvoice invoice = getInvoice(_model.invoiceID.value());

        _model.isInvoiceTxn.set(false);
        _model.customerInfoEnabled.set(InvoiceIdentity.Tools.isCreatedOnServer(invoice.getId()));

        // Exact, case-sensitive match on the enum name "Refund".
        if (TransactionType.Refund.name().equals(_model.transactionType.value())) {
            initRefund();
        }else {
            initSale(invoice);
        }
    }

    private void initSale(PPHInvoice invoice) {
        PaymentMethod method = invoice.getPaymentMethod();
        _model.isInvoiceTxn.set(method.equals(PaymentMethod.INVOICE));

        Invoice.Status status = invoice.getStatus();

        _model.isCancelledTxn.set(Invoice.Status.CANCELED.equals(status));
        _model.isDeclinedTxn.set(Invoice.Status.FAILURE.equals(status));

        // An invoice-method sale overrides the intent's receiptSent to false.
        if(_model.isInvoiceTxn.value()){
            _model.receiptSent.set(false);
        }

        // For example, a sale with status CANCELED gives success false and cancelled true; any
        // status other than CANCELED or FAILURE counts as success.
        _model.isTransactionSuccess.set(!(Invoice.Status.CANCELED.equals(status) || Invoice.Status.FAILURE.equals(status)));
    }

    private void initRefund() {
        // For a refund, cancelled is simply the inverse of the success flag copied from the
        // intent.
        _model.isCancelledTxn.set(!_model.isTransactionSuccess.value());
        _model.isDeclinedTxn.set(false);
        _model.isInvoiceTxn.set(false);
    }

    private PPHInvoice getInvoice(String invoiceId) {
        return StringUtils.isEmpty(invoiceId)
                ? _paymentService.getActiveInvoice()
                : _invoiceManagementService.getInvoiceById(invoiceId).getValue();
    }

    @Override
    public void onViewInitialized() {
        _view.updateWithTransactionStatus();
    }

    @Override
    public void modelChanged(ModelChangeEvent evt) {

    }

    @Override
    public void onStart() {
        // The review prompt is only considered for an active invoice that is paid and not
        // refunded.
        PPHInvoice invoice = _paymentService.getActiveInvoice();

        if (invoice != null
                && invoice.isPaid()
                && !(invoice.isRefunded())) {
            checkAppReview();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        _view.resetOptionButtons();
    }

    @Override
    public void onNextOrderPressed() {
        _controller.goToChargeScreen();
    }

    /**
     * Returns whether the rating dialog was shown; the caller ignores it.
     */
    private boolean checkAppReview() {
        AppReview.Presenter presenter = AppReviewPresenterFactory.create(_view.getView().getContext());
        if (presenter.checkForReview(true)) {
            presenter.showRatingDialog();
            return true;
        }

        return false;
    }

    @Override
    public void onAddCustomerInfoPressed() {
        _controller.goToAddCustomerInfo();
    }

    @Override
    public void onABLeftImageClicked() {
        super.onABLeftImageClicked();
        // The left action bar image opens the cash drawer only when a cash register is enabled.
        if(_printingService.isCashRegisterEnabled()){
            _printingService.executeOpenCashRegister(MyApp.getAppContext());
        }
    }
}
