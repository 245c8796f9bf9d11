/*
 * Drives a paged sales-history screen with all, paid, pending and saved tabs. It fetches invoice
 * summaries from the payment service by status list and page number, turns each summary into an
 * invoice object with a status description, and appends the results to the model before asking the
 * view to refresh. Each tab loader cancels outstanding searches, checks connectivity and fetches
 * page one only when that tab's cached list is empty. Further pages follow the page number in the
 * stored DTO. Saved invoices are deleted in batches, with one handler per invoice tracked until
 * every handler has answered, and detail loads are deduplicated by invoice ID.
 */
package com.paypal.here.activities.saleshistory;

import android.app.Activity;
import android.content.Intent;

import com.paypal.android.base.commons.app.ResourceService;
import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.services.phone.PhoneService;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.domain.OnPageSwipeListener;
import com.paypal.here.domain.invoicing.InvoiceSummary;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.merchant.SalesHistoryDTO;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.handlers.error.GenericCallBack;
import com.paypal.here.handlers.error.GenericRequestResponseHandler;
import com.paypal.here.services.invoicing.InvoiceManagementService;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Model, view and controller come from the base presenter. initComponents must run before
 * deleteSelectedItems because the delete-tracking list is only created there.
 */
public class SalesHistoryPresenter
        extends AbstractPresenter<SalesHistory.View, SalesHistoryModel, SalesHistory.Controller>
        implements SalesHistory.Presenter {
    private SalesHistoryReportingDelegate _reportingDelegate;
    private final IMerchant _merchant;
    private final PaymentService _paymentService;
    private final ResourceService _resourceService;
    /**
     * Passed to the controller on back navigation.
     */
    private boolean _isTransactionRefunded = false;
    public static final int FIRST_PAGE = 1;
    /**
     * Page size sent with every summary request. On the all tab it is also the count below which
     * further pages are fetched silently.
     */
    public static final int PAGE_SIZE = 15;
    /**
     * IDs of invoices whose details are being fetched. An ID is added before the request and
     * removed on success or error, so only one detail request per invoice is in flight.
     */
    private final List<String> _loadingQueue = new ArrayList<String>();
    private GenericRequestResponseHandler.Presenter _reqResPresenter;
    private InvoiceManagementService _invoiceManagementService;
    private final PhoneService _phoneService;
    /**
     * Handlers of the current delete batch. Each handler removes itself when its response arrives,
     * and the batch is finished when the list is empty.
     */
    private List<DeleteInvoiceHandler> _deleteRequests;
    /**
     * Error from a failed delete in the current batch. It is shared by all handlers, so a later
     * failure overwrites an earlier one, and only one error is shown once the batch ends.
     */
    private PPError<PPError.BasicErrors> _deleteInvoiceError;


    /**
     * Callback for one invoice deletion. It holds the invoice as listed, so that invoice can be
     * removed from the saved list on success.
     */
    class DeleteInvoiceHandler implements GenericCallBack, DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>> {
        private PPHInvoice _invoice;


        public DeleteInvoiceHandler(PPHInvoice invoice) {
            _invoice = invoice;
        }


        @Override
        public void onSuccess(Boolean aBoolean) {
            // The invoice is removed before onResponse, so the list is updated even while other
            // deletes are still pending.
            removeInvoiceFromList();
            onResponse();
        }

        @Override
        public void onError(PPError<PPError.BasicErrors> ppErrorBasicErrorsPPError) {
            // The error is only stored here; reporting waits until every request in the batch has
            // answered.
            _deleteInvoiceError = ppErrorBasicErrorsPPError;
            onResponse();
        }

        private void onResponse() {
            // Removing itself first makes the empty check true exactly when this is the last
            // outstanding response.
            _deleteRequests.remove(this);

            if (_deleteRequests.isEmpty()) {
                _view.hideLoadingDialog();
                // The error is reported once per batch and then cleared, so the next batch starts
                // without a stale error.
                if (_deleteInvoiceError != null) {
                    handleError();
                    _deleteInvoiceError = null;
                }
            }

        }

        /**
         * Picks the message in this order: a non-empty detail error code becomes "err_" plus the
         * code; otherwise a non-empty detailed message becomes "err_" plus that message; otherwise
         * the generic basic-error handling for the delete API runs with this handler as callback.
         * For example, a detail code of 123 shows the key err_123.
         */
        private void handleError() {

            if (_deleteInvoiceError != null) {
                String errorCode = _deleteInvoiceError.getDetailErrorCode();
                if (StringUtils.isNotEmpty(errorCode)) {
                    _view.showErrorDialog("err_" + errorCode);
                } else {
                    StringBuilder error = new StringBuilder("err_");
                    if (StringUtil.isEmpty(_deleteInvoiceError.getDetailedMessage())) {
                        _reqResPresenter.handleBasicErrors(MyApp.APIName.DeleteInvoice, _deleteInvoiceError, this);
                    } else {
                        error.append(_deleteInvoiceError.getDetailedMessage());
                        _view.showErrorDialog(error.toString());
                    }
                }
            }
        }

        /**
         * Receives the callback from the generic error handling after a delete error; no follow-up
         * action is taken.
         */
        @Override
        public void onCallBack(EventType eventType) {

        }

        /**
         * Takes the saved list from the model, removes the invoice by equality and writes the list
         * back into the model.
         */
        private void removeInvoiceFromList() {
            List<PPHInvoice> savedInvoiceList = _model.savedInvoiceList.value();
            savedInvoiceList.remove(_invoice);
            _model.savedInvoiceList.set(savedInvoiceList);
        }

    }

    /**
     * Only stores collaborators; model state is set up later in initComponents.
     */
    protected SalesHistoryPresenter(SalesHistoryModel model, SalesHistory.View view, SalesHistory.Controller controller, GenericRequestResponseHandler.Presenter reqResPresenter, SalesHistoryReportingDelegate reportingDelegate, IMerchant merchant, PaymentService paymentService, ResourceService resourceService, InvoiceManagementService invoiceManagementService, PhoneService phoneService) {
        super(model, view, controller);
        _reqResPresenter = reqResPresenter;
        _merchant = merchant;
        _paymentService = paymentService;
        _resourceService = resourceService;
        _invoiceManagementService = invoiceManagementService;
        _reportingDelegate = reportingDelegate;
        _phoneService = phoneService;
    }

    /**
     * Resets both flags, starts with an empty deletion selection, selects the paid tab by default
     * and copies the merchant's currency and country into the model.
     */
    @Override
    public void initComponents() {
        _model.updatingHistory.set(false);
        _model.reloadingInvoices.set(false);
        _model.deleteList.set(new ArrayList<PPHInvoice>());
        _model.invoiceTypeCurrentlyDisplayed.set(SalesHistory.Model.InvoiceTypeDisplayed.PAID);
        _model.merchantCurrency.set(_merchant.getMerchantCurrency());
        _model.merchantCountry.set(_merchant.getCountry());
        _deleteRequests = new ArrayList<DeleteInvoiceHandler>();
    }

    /**
     * Asks the payment service to cancel its search-history calls. Every tab loader and back
     * navigation call this first.
     */
    private void stopAllInvoiceRequests() {
        _paymentService.cancelSearchHistoryCalls();
    }

    private void loadPaidHistory() {
        stopAllInvoiceRequests();

        if (!isNetworkAvailable()) {
            showNoNetworkConnectionAlert();
        } else {

            // Fetches only when nothing is cached for this tab, so returning to the paid tab
            // reuses its loaded invoices without a new request.
            if (_model.paidInvoiceList.value().isEmpty()) {

                // Page one of the paid tab asks for paid, marked-paid, partially refunded,
                // refunded and marked-refunded invoices. loadMoreHistory uses the same set for
                // later pages.
                List<Invoice.Status> invoiceStatusList = new ArrayList<Invoice.Status>();
                invoiceStatusList.add(Invoice.Status.PAID);
                invoiceStatusList.add(Invoice.Status.MARKED_AS_PAID);
                invoiceStatusList.add(Invoice.Status.PARTIAL_REFUNDED);
                invoiceStatusList.add(Invoice.Status.REFUNDED);
                invoiceStatusList.add(Invoice.Status.MARKED_AS_REFUNDED);

                doLoadSalesHistoryRequest(invoiceStatusList, FIRST_PAGE);
                // The response handler hides this dialog once the results have been applied.
                _view.showFetchHistoryDialog();
            }
        }
    }

    private void showNoNetworkConnectionAlert() {
        // The dialog's callback is ignored, so no retry happens from here.
        _reqResPresenter.showNoNetworkConnectionDialog(new GenericCallBack() {
            @Override
            public void onCallBack(EventType eventType) {

            }
        });
    }

    /**
     * Handles one summary request. It remembers the page and statuses so the identical request can
     * be re-sent after a session timeout.
     */
    class LoadSalesHistoryResponseHandler implements GenericCallBack, DefaultResponseHandler<SalesHistoryDTO, PPError<PPError.BasicErrors>> {

        private final int _pageNumber;
        private final List<Invoice.Status> _invoiceStatusList;

        public LoadSalesHistoryResponseHandler(int pageNumber, List<Invoice.Status> invoiceStatusList) {
            _pageNumber = pageNumber;
            _invoiceStatusList = invoiceStatusList;
        }

        @Override
        public void onSuccess(SalesHistoryDTO salesHistoryDTO) {
            // A null response leaves the model and view unchanged.
            if (salesHistoryDTO != null) {
                SalesHistoryDTO.InvoiceList invoiceList;
                List<PPHInvoice> newList = new ArrayList<PPHInvoice>();

                // Uses the type displayed when the response arrives, not the type displayed when
                // the request was sent.
                if (salesHistoryDTO.getInvoiceList(_model.invoiceTypeCurrentlyDisplayed.value()) != null) {

                    invoiceList = salesHistoryDTO.getInvoiceList(_model.invoiceTypeCurrentlyDisplayed.value());

                    for (InvoiceSummary invoiceSummary : invoiceList.getInvoicesSummaries()) {
                        // Each summary becomes an invoice object through the invoice management
                        // service and gets a localized status description before the view shows
                        // it.
                        PPHInvoice invoice = _invoiceManagementService.create(invoiceSummary);
                        newList.add(invoice);
                        setInvoiceDescription(invoice);
                    }
                    salesHistoryDTO.setInvoiceList(invoiceList);
                }
                // An empty page adds nothing to the current list.
                if (!newList.isEmpty()) {
                    _model.addToCurrentList(newList);
                }

                // Runs after setSalesHistory, so the next-page check and page number come from
                // the DTO of this response.
                _model.setSalesHistory(salesHistoryDTO, _model.invoiceTypeCurrentlyDisplayed.value());
                // On the all tab, while the model's all-invoices list holds fewer than 15 invoices
                // and another page exists, the next page is fetched without a dialog. Each such
                // response repeats this check, so if page one yields 10 invoices, page two is
                // requested silently, and fetching continues until 15 are held or the pages run
                // out.
                if(invoiceListFiltered()) {
                    showMoreInvoicesHandler(true);
                }

                _view.updateSalesHistoryList();

                // The updating flag is cleared and the dialog hidden only after the list has been
                // refreshed.
                _model.updatingHistory.set(false);
                _view.hideLoadingDialog();
            }
        }

        @Override
        public void onError(PPError<PPError.BasicErrors> ppErrorBasicErrorsPPError) {
            // This handler is passed as the callback, so a session-timeout resubmit event comes
            // back to onCallBack.
            _reqResPresenter.handleBasicErrors(MyApp.APIName.SearchInvoices, ppErrorBasicErrorsPPError, this);
        }

        @Override
        public void onCallBack(EventType eventType) {
            // Only the resubmit event acts. It re-sends the same page and status list with this
            // same handler; other events are ignored.
            if (GenericCallBack.CallBackEvent.SESSION_TIMEOUT_RESUBMIT_REQUEST.equals(eventType)) {
                _paymentService.getInvoiceSummaries(
                        _merchant.getEmail(),
                        _pageNumber,
                        PAGE_SIZE,
                        _invoiceStatusList,
                        this);

                _view.showFetchHistoryDialog();
            }
        }
    }

    /**
     * Every request uses the merchant's email and PAGE_SIZE. The all tab passes null instead of a
     * status list.
     */
    private void doLoadSalesHistoryRequest(List<Invoice.Status> invoiceStatusList, int pageNumber) {
        _paymentService.getInvoiceSummaries(
                _merchant.getEmail(),
                pageNumber,
                PAGE_SIZE,
                invoiceStatusList,
                new LoadSalesHistoryResponseHandler(pageNumber, invoiceStatusList));
    }

    public void onItemVisible(PPHInvoice item) {
        loadInvoiceDetails(item);
    }

    /**
     * Skips the request when the invoice ID is already queued. The ID is cleared on both success
     * and error, so a later visibility event can load the invoice again.
     */
    private void loadInvoiceDetails(PPHInvoice invoice) {
        final String invoiceID = invoice.getInvoiceID();
        if (!_loadingQueue.contains(invoiceID)) {
            _loadingQueue.add(invoiceID);

            invoice.loadDetails(_paymentService, new DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    onInvoiceDetailsLoaded();
                }

                private void onInvoiceDetailsLoaded() {
                    if (_loadingQueue.contains(invoiceID)) {
                        _loadingQueue.remove(invoiceID);
                    }
                }

                @Override
                public void onError(PPError<PPError.BasicErrors> ppErrorBasicErrorsPPError) {
                    onInvoiceDetailsLoaded();
                }
            });
        }
    }

    /**
     * Dispatches view events by type. The report events only log, show-details and show-more log
     * before acting, and the get-details event expects its value to be an invoice.
     */
    @Override
    public void processViewEvent(ViewEvent event) {
        EventType type = event.type;

        if (type.equals(SalesHistory.Model.SalesHistoryActions.SHOW_INVOICE_DETAILS)) {
            _reportingDelegate.logAction(SalesHistory.Model.SalesHistoryActions.SHOW_INVOICE_DETAILS);
            showTransactionDetails();
        } else if (type.equals(SalesHistory.Model.SalesHistoryActions.SHOW_MORE_INVOICES)) {
            _reportingDelegate.logAction(SalesHistory.Model.SalesHistoryActions.SHOW_MORE_INVOICES);
            // A next page requested by the user shows the fetch dialog, unlike the automatic fill
            // on the all tab.
            showMoreInvoicesHandler(false);
        } else if (type.equals(SalesHistory.Model.SalesHistoryActions.GET_INVOICE_DETAILS)) {
            onItemVisible((PPHInvoice) event.value);
        } else if (type.equals(SalesHistory.Model.SalesHistoryActions.GET_ALL_INVOICES)) {
            loadAllHistory();
        } else if (type.equals(SalesHistory.Model.SalesHistoryActions.GET_PENDING_INVOICE)) {
            loadPendingHistory();
        } else if (type.equals(SalesHistory.Model.SalesHistoryActions.GET_PAID_INVOICES)) {
            loadPaidHistory();
        } else if (type.equals(SalesHistory.Model.SalesHistoryActions.GET_SAVED_INVOICES)) {
            loadSavedHistory();
        } else if (type.equals(SalesHistory.Model.SalesHistoryActions.REPORT_ALL_PRESS)) {
            _reportingDelegate.logAction(SalesHistory.Model.SalesHistoryActions.REPORT_ALL_PRESS);
        } else if (type.equals(SalesHistory.Model.SalesHistoryActions.REPORT_PAID_PRESS)) {
            _reportingDelegate.logAction(SalesHistory.Model.SalesHistoryActions.REPORT_PAID_PRESS);
        } else if (type.equals(SalesHistory.Model.SalesHistoryActions.REPORT_PENDING_PRESS)) {
            _reportingDelegate.logAction(SalesHistory.Model.SalesHistoryActions.REPORT_PENDING_PRESS);
        } else if (type.equals(SalesHistory.Model.SalesHistoryActions.REPORT_SAVED_PRESS)) {
            _reportingDelegate.logAction(SalesHistory.Model.SalesHistoryActions.REPORT_SAVED_PRESS);
        } else if (type.equals(SalesHistory.Model.SalesHistoryActions.DELETE_ITEMS)) {
            deleteSelectedItems();
        }
    }

    /**
     * Registers this presenter for page swipes and loads the paid tab, which initComponents
     * selected as the default.
     */
    @Override
    public void onViewInitialized() {
        super.onViewInitialized();
        _view.setOnPageChangeListener(this);
        loadPaidHistory();
    }

    /**
     * Example: on the all tab with 12 loaded invoices and a stored DTO that reports a next page,
     * this returns true. It returns false with 15 or more invoices, with no DTO, or on any other
     * tab.
     */
    private boolean invoiceListFiltered() {
        SalesHistory.Model.InvoiceTypeDisplayed displayType = _model.invoiceTypeCurrentlyDisplayed.value();
        List<PPHInvoice> allInvoicesList = _model.invoiceSummaryList.value();
        SalesHistoryDTO currentSalesHistoryDTO = _model.getSalesHistory(_model.invoiceTypeCurrentlyDisplayed.value());

        if (currentSalesHistoryDTO != null){
            if(displayType.equals(SalesHistory.Model.InvoiceTypeDisplayed.ALL)){
                if(allInvoicesList.size() < PAGE_SIZE && currentSalesHistoryDTO.hasNextPage()){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Requests the page after the stored DTO's page, so a DTO for page 2 leads to a request for
     * page 3. Nothing happens without a DTO or when the DTO has no next page.
     */
    private void showMoreInvoicesHandler(boolean silently) {

        SalesHistoryDTO currentSalesHistoryDTO = _model.getSalesHistory(_model.invoiceTypeCurrentlyDisplayed.value());
        if (currentSalesHistoryDTO != null && currentSalesHistoryDTO.hasNextPage()) {
            loadMoreHistory(currentSalesHistoryDTO.getPage() + 1, silently);
        }
    }

    /**
     * Builds the status list for the displayed tab. The all tab sends null, paid uses the five
     * paid and refund statuses, pending uses sent and pending, and any other tab uses saved and
     * draft.
     */
    private void loadMoreHistory(int nextPage, boolean silently) {

        if (!isNetworkAvailable()) {
            _reqResPresenter.showNoNetworkConnectionDialog(new GenericCallBack() {
                @Override
                public void onCallBack(EventType eventType) {

                }
            });
        } else {

            SalesHistory.Model.InvoiceTypeDisplayed typeDisplayed = _model.invoiceTypeCurrentlyDisplayed.value();

            List<Invoice.Status> invoiceStatuses = new ArrayList<Invoice.Status>();

            if(typeDisplayed.equals(SalesHistory.Model.InvoiceTypeDisplayed.ALL)){
                doLoadSalesHistoryRequest(null, nextPage);
            } else {
                if(typeDisplayed.equals(SalesHistory.Model.InvoiceTypeDisplayed.PAID)){
                    invoiceStatuses.add(Invoice.Status.PAID);
                    invoiceStatuses.add(Invoice.Status.MARKED_AS_PAID);
                    invoiceStatuses.add(Invoice.Status.PARTIAL_REFUNDED);
                    invoiceStatuses.add(Invoice.Status.REFUNDED);
                    invoiceStatuses.add(Invoice.Status.MARKED_AS_REFUNDED);
                }else if(typeDisplayed.equals(SalesHistory.Model.InvoiceTypeDisplayed.PENDING)){
                    invoiceStatuses.add(Invoice.Status.SENT);
                    invoiceStatuses.add(Invoice.Status.PENDING);
                } else {
                    invoiceStatuses.add(Invoice.Status.SAVED);
                    invoiceStatuses.add(Invoice.Status.DRAFT);
                }

                doLoadSalesHistoryRequest(invoiceStatuses, nextPage);
            }

            // Silent loads skip the dialog; the response still hides the loading dialog.
            if(!silently){
                _view.showFetchHistoryDialog();
            }
        }
    }

    private boolean isNetworkAvailable() {
        return _phoneService.isConnected();
    }

    /**
     * Relies on the model's selected invoice having been set before the show-details event
     * arrives.
     */
    private void showTransactionDetails() {
        PPHInvoice selectedInvoice = _model.selectedInvoice.value();
        _controller.showTransactionDetails(selectedInvoice.getInvoiceSummary());
    }

    /**
     * Maps the status to a localized label, with sent shown as pending. Statuses with no branch
     * here are left untouched.
     */
    private void setInvoiceDescription(PPHInvoice selectedInvoice) {
        if (selectedInvoice.getStatus().equals(Invoice.Status.SENT)) {
            selectedInvoice.setInvoiceDescription(_resourceService.getString(R.string.InvoiceStatus_Pending));
        } else if (selectedInvoice.getStatus().equals(Invoice.Status.DRAFT)) {
            selectedInvoice.setInvoiceDescription(_resourceService.getString(R.string.InvoiceStatus_Draft));
        } else if(selectedInvoice.getStatus().equals(Invoice.Status.CANCELED)) {
            selectedInvoice.setInvoiceDescription(_resourceService.getString(R.string.payment_cancelled));
        } else if(selectedInvoice.getStatus().equals(Invoice.Status.PARTIAL_REFUNDED)) {
            selectedInvoice.setInvoiceDescription(_resourceService.getString(R.string.InvoiceStatus_PartiallyRefunded));
        } else if(selectedInvoice.getStatus().equals(Invoice.Status.REFUNDED)) {
            selectedInvoice.setInvoiceDescription(_resourceService.getString(R.string.InvoiceStatus_Refunded));
        } else if (selectedInvoice.getStatus().equals(Invoice.Status.PAID) ||
                selectedInvoice.getStatus().equals(Invoice.Status.MARKED_AS_PAID)) {
            selectedInvoice.setInvoiceDescription(_resourceService.getString(R.string.InvoiceStatus_Paid));
        }
    }

    /**
     * Follows the same flow as the other tab loaders, but sends no status list and checks the
     * phone service directly.
     */
    private void loadAllHistory() {
        stopAllInvoiceRequests();

        if (!_phoneService.isConnected()) {
            showNoNetworkConnectionAlert();
        } else {

            if (_model.invoiceSummaryList.value().isEmpty()) {

                doLoadSalesHistoryRequest(null, FIRST_PAGE);

                _view.showFetchHistoryDialog();

            }

        }
    }

    /**
     * Page one of the pending tab asks only for sent invoices.
     */
    private void loadPendingHistory() {
        stopAllInvoiceRequests();

        if (!isNetworkAvailable()) {
            showNoNetworkConnectionAlert();
        } else {

            if (_model.pendingInvoiceList.value().isEmpty()) {

                List<Invoice.Status> invoiceStatusList = new ArrayList<Invoice.Status>();
                invoiceStatusList.add(Invoice.Status.SENT);

                doLoadSalesHistoryRequest(invoiceStatusList, FIRST_PAGE);

                _view.showFetchHistoryDialog();

            }

        }
    }

    /**
     * Page one of the saved tab asks only for draft invoices.
     */
    @Override
    public void loadSavedHistory() {
        stopAllInvoiceRequests();

        if (!isNetworkAvailable()) {
            showNoNetworkConnectionAlert();
        } else {

            if (_model.savedInvoiceList.value().isEmpty()) {

                List<Invoice.Status> invoiceStatusList = new ArrayList<Invoice.Status>();
                invoiceStatusList.add(Invoice.Status.DRAFT);

                doLoadSalesHistoryRequest(invoiceStatusList, FIRST_PAGE);

                _view.showFetchHistoryDialog();
            }

            // Clearing the flag even when no fetch was needed keeps a later switch to the saved
            // tab from emptying the list again.
            _model.reloadingInvoices.set(false);

        }
    }

    @Override
    public void showPage(SalesHistoryPages page) {
        _view.showPage(page);
    }

    /**
     * Resets the reload flag and cancels searches before handing control back to the controller.
     */
    @Override
    public void onBackPressed() {
        _model.reloadingInvoices.set(false);
        _reportingDelegate.logAction(SalesHistory.Model.SalesHistoryActions.BACK_PRESSED);
        stopAllInvoiceRequests();
        _controller.onBackPressed(_isTransactionRefunded);
    }

    /**
     * Only results for request code 1021 with RESULT_OK are handled, and a deleted invoice takes
     * priority over a cancelled one. The affected list is emptied first because the loaders fetch
     * only when their list is empty.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int CANCEL_INVOICE_RESULT = 1021;
        if (requestCode == CANCEL_INVOICE_RESULT && resultCode == Activity.RESULT_OK) {
            Boolean isInvoiceCancelled = data.getBooleanExtra("invoicancelled", false);
            Boolean isInvoiceDeleted = data.getBooleanExtra("invoicedeleted", false);
            if (isInvoiceDeleted){
                _model.savedInvoiceList.set(new ArrayList<PPHInvoice>());
                loadSavedHistory();
            } else if (isInvoiceCancelled){
                _model.pendingInvoiceList.set(new ArrayList<PPHInvoice>());
                loadPendingHistory();
            }
        }
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {

    }

    /**
     * Loads details only for an invoice the invoice management service already knows. For an
     * unknown ID the handler is never called.
     */
    @Override
    public void loadInvoiceDetails(String invoiceId, DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>> responseHandler) {
        Optional<PPHInvoice> invoiceOptional = _invoiceManagementService.getInvoiceById(invoiceId);

        if(invoiceOptional.hasValue()){
            PPHInvoice invoice = invoiceOptional.getValue();
            invoice.loadDetails(_paymentService, responseHandler);
        }
    }

    /**
     * Any open action mode is reset on every swipe. The displayed type is set before loading
     * because the response handler and later page loads read it.
     */
    @Override
    public void onPageSelected(OnPageSwipeListener.SwipePages page) {
        _view.resetActionMode();
        if (page.equals(SalesHistoryPages.ALL)) {
            _model.invoiceTypeCurrentlyDisplayed.set(SalesHistory.Model.InvoiceTypeDisplayed.ALL);
            loadAllHistory();
        } else if (page.equals(SalesHistoryPages.SAVED)) {
            // After a delete batch, with nothing left selected, the saved list is emptied so the
            // saved tab fetches again from page one.
            if (_model.reloadingInvoices.value() && _model.deleteList.value().isEmpty()) {
                _model.savedInvoiceList.set(new ArrayList<PPHInvoice>());
            }
            _model.invoiceTypeCurrentlyDisplayed.set(SalesHistory.Model.InvoiceTypeDisplayed.SAVED);
            loadSavedHistory();
        } else if (page.equals(SalesHistoryPages.PENDING)) {
            _model.invoiceTypeCurrentlyDisplayed.set(SalesHistory.Model.InvoiceTypeDisplayed.PENDING);
            loadPendingHistory();
        } else if (page.equals(SalesHistoryPages.PAID)) {
            _model.invoiceTypeCurrentlyDisplayed.set(SalesHistory.Model.InvoiceTypeDisplayed.PAID);
            loadPaidHistory();
        }
    }

    /**
     * Marks invoices for reload, then sends one delete per selected invoice; with nothing
     * selected, only the flag changes. The model's selection is replaced with a new empty list
     * before the requests go out, while the loop still iterates the old list.
     */
    public void deleteSelectedItems(){
        _model.reloadingInvoices.set(true);
        List<PPHInvoice> selectedInvoices = _model.deleteList.value();

        // Drops tracking from any earlier batch, so the empty check in the handlers refers to this
        // batch only.
        _deleteRequests.clear();

        if (!selectedInvoices.isEmpty()){
            displayProgressDialog(selectedInvoices);

            _model.deleteList.set(new ArrayList<PPHInvoice>());

            for (PPHInvoice invoice : selectedInvoices){
                deleteInvoice(invoice);
            }
        }
    }

    /**
     * More than one invoice shows the multiple-delete message (BigDecimal.ONE.intValue() is 1);
     * exactly one shows the single-delete message.
     */
    private void displayProgressDialog(List<PPHInvoice> selectedInvoices) {
        if(selectedInvoices != null && !selectedInvoices.isEmpty()){
            if(selectedInvoices.size() > BigDecimal.ONE.intValue()){
                _view.showProgressDialog(R.string.InvoiceDeleteMultiple);
            }
            else{
                _view.showProgressDialog(R.string.InvoiceDeleteProgress);
            }
        }
    }

    /**
     * Deletes through a new invoice object that carries only the ID, while the handler keeps the
     * listed invoice so it can be removed from the saved list.
     */
    private void deleteInvoice(PPHInvoice invoice){
        final String invoiceID = invoice.getInvoiceID();

        PPHInvoice invoiceToDelete = _invoiceManagementService.create();
        invoiceToDelete.setInvoiceID(invoiceID);

        DeleteInvoiceHandler deleteInvoiceHandler = new DeleteInvoiceHandler(invoice);
        // The handler is tracked before the request is sent, so a response that arrives
        // immediately still finds it in the list.
        _deleteRequests.add(deleteInvoiceHandler);
        invoiceToDelete.delete(deleteInvoiceHandler);
    }
}
