/*
 * Drives the sales activity screen. On first start it fills the model from the active merchant and
 * then either loads recent activity (single pane) or opens the paid history section (multi pane).
 * Loading recent activity is a three-step chain: one invoice summary search, one detail request
 * per returned invoice, and one transaction lookup per invoice that has a PayPal transaction ID.
 * Every pending detail and transaction handler is kept in a list, and loadingHistory goes false
 * once both lists are empty. User actions are forwarded to the controller and then reflected in
 * the view.
 */
package com.paypal.here.activities.salesactivity;

import com.paypal.android.base.commons.app.AppStatusService;
import com.paypal.android.base.commons.app.ResourceService;
import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.activities.saleshistory.SalesHistory;
import com.paypal.here.commons.GMAPIErrorMapper;
import com.paypal.here.communication.response.GetBalanceDTO;
import com.paypal.here.domain.invoicing.InvoiceDetails;
import com.paypal.here.domain.invoicing.InvoiceSummary;
import com.paypal.here.domain.invoicing.NewTransactionDetails;
import com.paypal.here.domain.merchant.AvailableFeatures;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.merchant.SalesHistoryDTO;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.handlers.error.GenericCallBack;
import com.paypal.here.handlers.error.GenericRequestResponseHandler;
import com.paypal.here.services.invoicing.InvoiceManagementService;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;

import java.util.ArrayList;
import java.util.List;

public class SalesActivityPresenter extends AbstractPresenter<SalesActivity.View, SalesActivityModel, SalesActivity.Controller> implements SalesActivity.Presenter {

    private final IMerchantService _merchantService;
    private final IMerchant _merchant;
    private final AppStatusService _appStatusService;
    private final ResourceService _resourceService;
    private final InvoiceManagementService _invoiceManagementService;
    private final PaymentService _paymentService;
    private GenericRequestResponseHandler.Presenter _reqResPresenter;
    /**
     * Pending-request registries: each handler adds itself in its constructor and removes itself
     * when it gets a response or an error.
     */
    private List<GetTransactionDetailsResponseHandler> _transactionDetailsResponses;
    private List<LoadInvoiceDetailsResponseHandler> _invoiceDetailsResponses;

    // Number of latest transactions we need to load in recent activity
    private static final int PAGE_NUMBER = 1;
    private static final int PAGE_SIZE = 3;

    public SalesActivityPresenter(SalesActivityModel model,
                                  SalesActivity.View view,
                                  SalesActivity.Controller controller,
                                  IMerchantService merchantService,
                                  InvoiceManagementService invoiceManagementService,
                                  PaymentService paymentService,
                                  AppStatusService appStatusService,
                                  ResourceService resourceService,
                                  GenericRequestResponseHandler.Presenter reqResPresenter) {

        super(model, view, controller);
        _merchantService = merchantService;
        _appStatusService = appStatusService;
        _resourceService = resourceService;
        // The active user is read once, when the presenter is built.
        _merchant = _merchantService.getActiveUser();
        _invoiceManagementService = invoiceManagementService;
        _paymentService = paymentService;
        _reqResPresenter = reqResPresenter;
        _transactionDetailsResponses = new ArrayList<GetTransactionDetailsResponseHandler>();
        _invoiceDetailsResponses = new ArrayList<LoadInvoiceDetailsResponseHandler>();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only runs when the model is empty, so a model that has already been filled is not loaded
        // again.
        if (_model.isEmpty()) {
            _model.currency.set(_merchant.getMerchantCurrency());
            _model.locale.set(_merchantService.getActiveUser().getCountry().getLocale());
            _model.invoiceDetailList.set(new ArrayList<InvoiceDetails>());

            // if single pane is loaded!
            if( SalesActivity.View.Mode.SinglePane.equals(_view.getMode()) ) {
                // Set before the request so the view shows loading until the handler chain clears
                // it.
                _model.loadingHistory.set(true);
                _paymentService.getInvoiceSummaries(_merchant.getEmail(),
                        SalesActivityPresenter.PAGE_NUMBER,
                        SalesActivityPresenter.PAGE_SIZE,
                        null,
                        new LoadSalesHistoryResponseHandler());
                // if multi pane is loaded
            } else {
                // On tablets this opens the paid history section instead of fetching recent
                // activity.
                onSalesHistoryPaidPressed();
            }
        }
    }

    @Override
    public void stopAllInvoiceRequests() {
        _paymentService.cancelSearchHistoryCalls();
    }

    private void checkMerchantPrivilages() {

        final AvailableFeatures availableFeatures = _merchant.getAvailableFeatures();

        // Withdraw needs both permissions, so a merchant who can withdraw but cannot view the
        // balance does not get the button.
        if (availableFeatures.canWithdrawFunds() && availableFeatures.canViewBalance()) {
            _view.showWithdrawButton();
        } else {
            _view.hideWithdrawButton();
        }//if

        if (availableFeatures.canViewBalance()) {
            _view.showBalance();
            final String balanceDisclaimer = _resourceService.getCountrySpecificString(R.string.paypal_balance_help_text, _merchant.getCountry());
            _view.updateBalanceDisclaimer(balanceDisclaimer);
            // Requested asynchronously; GetBalanceResponseHandler stores the result in
            // paypalBalance.
            _merchantService.getPayPalBalances(new GetBalanceResponseHandler());
        } else {
            _view.hideBalance();
        }//if
    }

    @Override
    public void onViewInitialized() {
        super.onViewInitialized();
        // Called once the view exists, since it shows or hides view elements.
        checkMerchantPrivilages();
    }

    @Override
    public void initComponents() {

    }

    @Override
    public void modelChanged(ModelChangeEvent modelChangeEvent) {

    }

    @Override
    public void handleTransferFundsPressed() {
        _controller.goToTransferFunds();
    }

    @Override
    public void handleSalesHistoryPressed() {
        _controller.goToSalesHistory();
    }

    @Override
    public void handleSalesReportsPressed() {
        _controller.goToSalesReports();
    }

    @Override
    public void onSalesHistoryAllPressed() {

        // Each section press updates the controller content first and then the view's selection.
        _controller.showAllSalesHistory();
        _view.onSalesHistoryAll();
    }

    @Override
    public void onSalesHistorySavedPressed() {

        _controller.showSavedSalesHistory();
        _view.onSalesHistorySaved();
    }

    @Override
    public void onSalesHistoryPendingPressed() {

        _controller.showPendingSalesHistory();
        _view.onSalesHistoryPending();
    }

    @Override
    public void onSalesReportsPressed() {

        _controller.showSalesReports();
        _view.onSalesReportSelected();
    }

    @Override
    public void onSalesHistoryPaidPressed() {

        _controller.showPaidSalesHistory();
        _view.onSalesHistoryPaid();
    }

    @Override
    public void handleRecentActivityPressed(InvoiceDetails details) {

        // Stored first because goToSalesDetail reads the selected invoice from the model.
        _model.selectedInvoice.set(details);
        _controller.goToSalesDetail();
    }

    @Override
    public void onABLeftImageClicked() {

        super.onABLeftButtonClicked();
        _controller.onBackPressed();
    }

    /**
     * On success stores the balance in the model. On error it does nothing.
     */
    class GetBalanceResponseHandler implements DefaultResponseHandler<GetBalanceDTO, PPError<GMAPIErrorMapper.GMAPIErrors>> {

        @Override
        public void onSuccess(GetBalanceDTO response) {
            _model.paypalBalance.set(response.getBalance());
        }

        @Override
        public void onError(PPError<GMAPIErrorMapper.GMAPIErrors> error) {
        }
    }

    class LoadSalesHistoryResponseHandler implements GenericCallBack, DefaultResponseHandler<SalesHistoryDTO, PPError<PPError.BasicErrors>> {

        @Override
        public void onCallBack(EventType callbackData) {

        }

        @Override
        public void onSuccess(SalesHistoryDTO response) {
            // Only the ALL invoice list is used. A missing or empty list ends loading at once,
            // because no detail handlers are created.
            SalesHistoryDTO.InvoiceList list = response.getInvoiceList(SalesHistory.Model.InvoiceTypeDisplayed.ALL);

            if (list != null && !list.getInvoicesSummaries().isEmpty()) {
                for (InvoiceSummary invoiceSummary : list.getInvoicesSummaries()) {
                    // One handler per summary. With 3 summaries, 3 handlers are registered before
                    // any of them can finish.
                    _paymentService.getInvoiceDetails(invoiceSummary.getInvoiceID(), new LoadInvoiceDetailsResponseHandler(invoiceSummary));
                }
            } else {
                _model.loadingHistory.set(false);
            }
        }

        @Override
        public void onError(PPError<PPError.BasicErrors> error) {
            // A search failure ends loading, and the error goes to the shared error presenter with
            // this handler as its callback.
            _model.loadingHistory.set(false);
            _reqResPresenter.handleBasicErrors(MyApp.APIName.SearchInvoices, error, this);
        }
    }

    class LoadInvoiceDetailsResponseHandler implements GenericCallBack, DefaultResponseHandler<InvoiceDetails, PPError<PPError.BasicErrors>> {
        /**
         * The summary from the search; it is attached to the details that come back.
         */
        private InvoiceSummary _invoiceSummary;

        public LoadInvoiceDetailsResponseHandler(InvoiceSummary invoiceSummary) {
            _invoiceSummary = invoiceSummary;
            // Registering in the constructor makes the request count as pending before it is sent.
            _invoiceDetailsResponses.add(this);
        }

        @Override
        public void onCallBack(EventType callbackData) {

        }

        @Override
        public void onSuccess(InvoiceDetails response) {

            // Invoice Summary info
            final String invoiceText = InvoiceDetails.Invoice.Tools.formatInvoiceDescription(_appStatusService.getActiveScreen(), response.getInvoice());
            // Attaches the search summary to the details before its description is set.
            response.setInvoiceDetails(_invoiceSummary);
            response.getInvoiceSummary().setInvoiceDescription(invoiceText);

            // add details to model for view
            _model.addInvoiceDetails(response);

            // create PPHInvoice from response
            PPHInvoice invoice = _invoiceManagementService.create(response);

            // The displayed total comes from the grand total of an invoice built from the details
            // and is formatted as a string.
            _invoiceSummary.setTotalAmount(BigDecimalUtils.formatAsString(invoice.getGrandTotal()));

            _view.updateRecentActivityList();

            if (response.getPaymentDetails() != null && response.getPaymentDetails().getPayPalPayment() != null && response.getPaymentDetails().getPayPalPayment().getTransactionID() != null) {
                // The transaction handler registers in its constructor, before handleResponse
                // below removes this handler, so the two pending lists are never both empty in
                // between. For example, 3 invoices where 2 have transaction IDs means 5 handlers,
                // and loading ends after the fifth one finishes.
                _paymentService.getTransactionDetails(response.getPaymentDetails().getPayPalPayment().getTransactionID(),
                        new GetTransactionDetailsResponseHandler(response));
            }

            handleResponse();
        }

        @Override
        public void onError(PPError<PPError.BasicErrors> error) {
            // A failed detail request still counts as finished, so loading can end.
            _reqResPresenter.handleBasicErrors(MyApp.APIName.GetInvoiceDetails, error, this);
            handleResponse();
        }

        private void handleResponse() {
            _invoiceDetailsResponses.remove(this);
            determineLoadingStatus();
        }
    }

    class GetTransactionDetailsResponseHandler implements GenericCallBack, DefaultResponseHandler<NewTransactionDetails, PPError<PPError.BasicErrors>> {
        private InvoiceDetails _invoiceDetails;

        public GetTransactionDetailsResponseHandler(InvoiceDetails response) {
            this._invoiceDetails = response;
            _transactionDetailsResponses.add(this);
        }

        @Override
        public void onCallBack(EventType callbackData) {

        }

        @Override
        public void onSuccess(NewTransactionDetails response) {
            // Only Refunded and PartiallyRefunded statuses replace the summary status and refresh
            // the list; every other status is left unchanged.
            if (response != null && (response.getPaymentStatus().equals("Refunded") || response.getPaymentStatus().equals("PartiallyRefunded"))) {
                _invoiceDetails.getInvoiceSummary().setStatus(response.getPaymentStatus());
                _view.updateRecentActivityList();
            }
            handleResponse();
        }

        @Override
        public void onError(PPError<PPError.BasicErrors> error) {
            // Errors are passed to the shared error presenter and still count as finished.
            _reqResPresenter.handleBasicErrors(MyApp.APIName.GetTransactionDetailsRequest, error, this);
            handleResponse();
        }

        private void handleResponse() {
            _transactionDetailsResponses.remove(this);
            determineLoadingStatus();
        }
    }

    /**
     * Clears the loading flag only when no detail or transaction request is still pending.
     */
    private void determineLoadingStatus() {
        if (_invoiceDetailsResponses.isEmpty() && _transactionDetailsResponses.isEmpty()) {
            _model.loadingHistory.set(false);
        }
    }
}
