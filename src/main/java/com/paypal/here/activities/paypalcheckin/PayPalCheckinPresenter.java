/*
 * Presenter for a PayPal check-in panel that decides whether check-in is possible, polls the
 * server for checked-in customers, lets the merchant pick one and charges that customer.
 * initComponents registers for merchant settings events and seeds the model. onResume starts
 * polling, first checking the merchant in at the location if needed. Each refresh passes the
 * shared CheckinCustomerListHandler to getCheckedInClientsList, and that handler writes the
 * filtered list into the model. Settings events switch the enabled flag and start or stop the
 * timer, while completeChargeActiveCustomer sends the active customer to authorizePayment with a
 * CheckinPaymentHandler that finalizes the invoice or routes errors and retries.
 */
package com.paypal.here.activities.paypalcheckin;

import android.content.Context;

import com.crittercism.app.Crittercism;
import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.app.AppStatusService;
import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.android.base.util.PlatformUtil;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.activities.error.InvoiceErrorPresenter;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.merchant.MerchantContext;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.handlers.error.GenericCallBack;
import com.paypal.here.handlers.error.GenericRequestResponseHandler;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.merchant.sdk.MerchantManager;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.domain.CheckedInClient;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.ReceiptDetails;
import com.paypal.merchant.sdk.domain.TransactionRecord;
import com.paypal.merchant.sdk.internal.service.LocationService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PayPalCheckinPresenter extends AbstractPresenter<PayPalCheckin.View, PayPalCheckinModel, PayPalCheckin.Controller> implements
        PayPalCheckin.Presenter, IMerchantService.SettingsListener, FPTIInstrumentation {

    /**
     * Used as both the first delay and the period of the periodic refresh, so a customer-list
     * request goes out about every 30 seconds after startPeriodic runs.
     */
    private static final int REFRESH_CUSTOMER_LIST_INTERVAL_IN_MS = 30000;

    private final IMerchantService _merchantService;
    private final PaymentService _paymentService;
    private final AppStatusService _appStatusService;
    private final InvoiceErrorPresenter _invoiceErrorPresenter;
    private final IMerchant _merchant;
    private LocationService _locationService;
    private TrackingServiceDispatcher _trackingDispatcher;
    private Context _context;
    private GenericRequestResponseHandler.Presenter _reqResPresenter;
    /**
     * True only between onCheckInMenuOpen and onCheckInMenuClosed; every report*Handler method
     * logs analytics only while it is true.
     */
    private boolean _isCheckinMenuOpen;
    /**
     * One handler instance is reused for every customer-list request, so each response writes into
     * the same model fields.
     */
    private CheckinCustomerListHandler _checkinCustomerListHandler;

    /**
     * Single-thread scheduler whose tasks call doRefresh on its worker thread rather than on the
     * caller's thread.
     */
    private final RefreshCheckinExecutor _checkinScheduledExecutor;

    public PayPalCheckinPresenter(PayPalCheckinModel model, PayPalCheckin.View view,
            PayPalCheckin.Controller controller, Context context,
            IMerchantService merchantService, LocationService locationService,
            TrackingServiceDispatcher trackingDispatcher, PaymentService paymentService,
            GenericRequestResponseHandler.Presenter requestResponseHandler,
            AppStatusService appStatusService, InvoiceErrorPresenter invoiceErrorPresenter) {

        super(model, view, controller);
        _merchantService = merchantService;
        _locationService = locationService;
        _paymentService = paymentService;
        _appStatusService = appStatusService;
        _invoiceErrorPresenter = invoiceErrorPresenter;
        // Captured once here, while initModel and other methods still ask the service for the
        // active user each time.
        _merchant = _merchantService.getActiveUser();
        _trackingDispatcher = trackingDispatcher;
        _context = context;
        _reqResPresenter = requestResponseHandler;
        _isCheckinMenuOpen = false;
        _checkinCustomerListHandler = new CheckinCustomerListHandler();
        _checkinScheduledExecutor = new RefreshCheckinExecutor();
    }

    @Override
    public void initComponents() {
        registerForPayPalLocalChanges();
        initModel();
    }

    @Override
    public void onPause() {
    }

    /**
     * Polling starts on every resume and stops in onStop; registerAndStartTimer skips the start
     * while a periodic task is active, so repeated resumes don't stack timers.
     */
    @Override
    public void onResume() {
        startCheckinCustomerPolling();
    }

    @Override
    public void onStop() {
        unregisterAndStopTimer();
    }

    @Override
    public void onDestroy() {
        _merchantService.removeSettingsListener(this);
        // The constructor turned off continuing periodic tasks after shutdown, so this also ends
        // the 30-second refresh.
        _checkinScheduledExecutor.shutdown();
    }

    /**
     * If the merchant is not yet checked in, this only checks the merchant in, and that success
     * path runs a single refresh without starting the periodic timer; otherwise the timer starts.
     */
    private void startCheckinCustomerPolling() {
        if (canDoCheckin()) {
            if (_merchant.getCheckedInMerchant() == null) {
                checkMerchantCheckinStatus();
            } else {
                registerAndStartTimer();
            }
        }
    }

    /**
     * All three must hold: setting enabled, non-empty logo URL and a location fix. For example,
     * with check-in enabled and location found but an empty logo URL the result is false and
     * nothing polls.
     */
    private boolean canDoCheckin() {
        return _merchant.getMerchantSettings().isCheckinEnabled()
                && StringUtils.isNotEmpty(_merchant.getLogoUrl())
                && _locationService.isLocationFound();
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {
        // Only changes to isCheckinEnabled lead to a page report, and reportEnabledHandler does
        // nothing while the menu is closed.
        if (event.propertyKey == _model.isCheckinEnabled) {
            reportEnabledHandler();
        }
    }

    @Override
    public void onCheckInMenuOpen() {
        _isCheckinMenuOpen = true;
        // When enabled, the empty-state page is logged at once and a refresh is queued; the list
        // handler's onSuccess reports the page again according to the list size.
        if (_model.isCheckinEnabled.value().booleanValue()) {
            reportPageView(Pages.CheckinEnabledEmpty);
            _checkinScheduledExecutor.startNow();
        } else {
            _view.setUpCheckinLocationDisabledView();
            reportPageView(Pages.CheckinDisabled);
        }
    }

    @Override
    public void onCheckInMenuClosed() {
        _isCheckinMenuOpen = false;
    }

    @Override
    public void onCloseCheckinMenu() {
        _controller.toggleNavSlide();
    }

    @Override
    public void processViewEvent(ViewEvent event) {
        // Only this event is forwarded; the controller receives the model's current active
        // customer, which may be null.
        if (event.type.equals(PayPalCheckin.View.PayPalCheckinActions.ACTIVE_CUTOMER_CHANGED)) {
            _controller.onChangeActiveCustomer(_model.activeCustomer.value());
        }
    }

    private void registerForPayPalLocalChanges() {
        _merchantService.addSettingsListener(this);
    }

    private void initModel() {
        _model.customerList.set(new ArrayList<CheckedInClient>());
        _model.isFirstRequestCompleted.set(false);
        // Computed once at init, so the flag is false if there is no location fix yet, until a
        // settings event or a successful merchant check-in sets it.
        _model.isCheckinEnabled.set(canDoCheckin());
        _model.activeCustomer.set(null);
        _model.logoURL.set(_merchantService.getActiveUser().getLogoUrl());
    }

    public void onDisablelocationClicked() {
        reportDisableHandler();
        disableMerchantCheckin();
    }

    /**
     * The active customer must be set before removeSelectedCustomer runs, because that method
     * compares each entry's check-in id with the active customer.
     */
    public void onCustomerSelected(CheckedInClient selectedCustomer) {
        reportLinkClick(Links.CheckinEnabledCustomersSelectCustomer);
        _model.activeCustomer.set(selectedCustomer);
        // The model's own list is edited in place and then set back on the model.
        List<CheckedInClient> customerList = removeSelectedCustomer(_model.customerList.value());
        _model.customerList.set(customerList);
    }

    /**
     * Clearing the active customer before refreshing means the next response is no longer
     * filtered, so that customer can reappear in the list.
     */
    public void onRemoveActiveCustomer() {
        reportLinkClick(Links.CheckinEnabledCustomersDeselectCustomer);
        removeActiveCustomer();
        doRefresh();
    }

    public void onEnableCheckinClicked() {
        reportLinkClick(Links.CheckinDisabledAllow);
        MerchantContext context = _merchantService.getMerchantContext();
        // When the merchant context requires a check-in note, the controller takes over the logo
        // step; otherwise the merchant is checked in directly.
        if (context.isCheckinNoteRequired(_merchant)) {
            _controller.onCheckMerchantLogo(_merchantService.getActiveUser(), context);
        } else {
            checkMerchantCheckinStatus();
        }
    }

    public void onRefreshCustomerListClicked() {
        reportRefreshHandler();
        _view.startRefreshAnimation();
        _checkinScheduledExecutor.startNow();
    }

    /**
     * A merchant who is already checked in only gets the customer list shown or hidden; otherwise
     * a location check-in request is sent with the refresh animation running.
     */
    private void checkMerchantCheckinStatus() {
        boolean needToCheckIn = _merchant.getCheckedInMerchant() == null;

        if (needToCheckIn) {
            _view.startRefreshAnimation();
            _merchantService.checkinMerchantAtLocation("",
                    new DefaultResponseHandler<Merchant, PPError<MerchantManager.MerchantErrors>>() {
                @Override
                public void onSuccess(Merchant params) {
                    // Success enables check-in in the model and runs one refresh; the periodic
                    // timer is not started here.
                    _model.isCheckinEnabled.set(true);
                    _view.stopRefreshAnimation();
                    _view.displayOrHideCustomerList();
                    doRefresh();
                }

                @Override
                public void onError(PPError<MerchantManager.MerchantErrors> error) {
                    // Any failure disables check-in and shows the disabled view, but only
                    // LocationNotFound goes on to the controller's disabled-location handling.
                    _model.isCheckinEnabled.set(false);
                    _view.stopRefreshAnimation();
                    _view.setUpCheckinLocationDisabledView();
                    MerchantManager.MerchantErrors resError = error.getErrorCode();
                    if (MerchantManager.MerchantErrors.LocationNotFound.equals(resError)) {
                        _controller.handleDisabledLocation();
                    }
                }
            });
        } else {
            _view.displayOrHideCustomerList();
        }
    }

    private void disableMerchantCheckin() {
        // Nothing happens when the setting is already off. Success and failure both end in
        // showDisableCheckin, so the view leaves its progress state either way.
        if (_merchant.getMerchantSettings().isCheckinEnabled()) {
            _view.showDisableCheckinProgress();
            _merchantService.checkOutMerchant(new DefaultResponseHandler<Merchant, PPError<MerchantManager.MerchantErrors>>() {

                @Override
                public void onSuccess(Merchant params) {
                    _view.showDisableCheckin();
                }

                @Override
                public void onError(PPError<MerchantManager.MerchantErrors> error) {
                    _view.showDisableCheckin();
                }
            });
        }
    }

    private void unregisterAndStopTimer() {
        // isRunning reflects only the periodic future; one-shot startNow tasks are not tracked, so
        // stop never cancels a pending immediate refresh.
        if (_checkinScheduledExecutor.isRunning()) {
            _checkinScheduledExecutor.stop();
        }
    }

    private void registerAndStartTimer() {
        if (!_checkinScheduledExecutor.isRunning()) {
            _checkinScheduledExecutor.startPeriodic();
        }
    }

    private void emptyCustomerListOnModel() {
        _model.customerList.set(new ArrayList<CheckedInClient>());
    }

    @Override
    public void removeActiveCustomer() {
        _model.activeCustomer.set(null);
    }

    /**
     * Called from both executor tasks, from onRemoveActiveCustomer and after a successful merchant
     * check-in; nothing is requested unless the merchant is checked in.
     */
    private void doRefresh() {
        if (_merchant.getCheckedInMerchant() != null) {
            getCustomerList();
        }
    }

    private void getCustomerList() {
        // Skips silently while the app is in the background, and shows the disabled-location flow
        // when there is no location fix.
        if (!_appStatusService.isApplicationBroughtToBackground()) {
            if (_locationService.isLocationFound()) {
                try {
                    // The updating message is logged only from the second request on; the first
                    // request just flips the flag below.
                    if (_model.isFirstRequestCompleted.value().booleanValue()) {
                       Logging.d(Logging.LOG_PREFIX,
                                _context.getResources().getString(R.string.PullToRefresh_Updating));
                    }
                    _merchantService.getCheckedInClientsList(_checkinCustomerListHandler);
                    // The flag is set once the request has been issued, not when its response
                    // arrives.
                    if (!_model.isFirstRequestCompleted.value().booleanValue()) {
                        _model.isFirstRequestCompleted.set(true);
                    }
                } catch (Exception e) {
                    Crittercism.logHandledException(e);
                    Logging.e(Logging.LOG_PREFIX, e.getMessage());
                }
            } else {
                showLocationDisabled();
            }
        }
    }

    /**
     * Reached both when a refresh finds no location and when a payment is attempted without one.
     */
    private void showLocationDisabled() {
        _controller.hideCheckInLoadingDialog();
        reportErrorPageView(Errors.CheckinDisabledErrorCheckinConnect);
        _controller.handleDisabledLocation();
    }

    private void doCharge() {
        completeCheckinPayment();
    }

    /**
     * Marks the active invoice paid with the transaction record, then attaches sale receipt
     * details built from the merchant's country code and the app's default locale.
     */
    private void finalizeTransaction(TransactionRecord record) {
        PPHInvoice invoiceToPay = _paymentService.getActiveInvoice();
        invoiceToPay.markAsPaid(record);

        final String countryCode = _merchant.getCountry().getCode();
        final Locale locale = PlatformUtil.getApplicatonDefaultLocale();

        ReceiptDetails.Builder builder = new ReceiptDetails.Builder();
        builder.setLocale(locale).setCountryCode(countryCode);
        builder.setTransactionType(ReceiptDetails.TransactionType.SALE);
        ReceiptDetails details = builder.build();

        invoiceToPay.addReceiptDetails(details);
    }

    private void completeCheckinPayment() {
        CheckedInClient customer = _model.activeCustomer.value();
        // A location fix is required; the payment-paypal tracking transaction begun here is ended
        // or failed in CheckinPaymentHandler.
        if (_locationService.isLocationFound()) {
            _trackingDispatcher.beginTransaction("payment-paypal");
            _paymentService.authorizePayment(customer, new CheckinPaymentHandler());
            // The dialog's callback does nothing; the dialog is hidden by CheckinPaymentHandler
            // when the payment succeeds with a transaction id.
            _reqResPresenter.showLoadingDialog(_context.getString(R.string.LoadingMessage), new GenericCallBack() {

                @Override
                public void onCallBack(EventType callBackResult) {

                }
            });
        } else {
            showLocationDisabled();
        }
    }

    @Override
    public void reportLinkClick(Links link) {
        _trackingDispatcher.logLink(link);
    }

    @Override
    public void reportPageView(Pages page) {
        _trackingDispatcher.logPageView(page);
    }

    @Override
    public void reportErrorPageView(Errors page) {
        _trackingDispatcher.logErrorPageView(page);
    }

    /**
     * Picks the link by whether the customer list is empty, and logs only while the menu is open.
     */
    private void reportDisableHandler() {
        if (_isCheckinMenuOpen) {
            if (_model.customerList.value().size() > 0) {
                reportLinkClick(Links.CheckinEnabledCustomersDisable);
            } else {
                reportLinkClick(Links.CheckinEnabledEmptyDisable);
            }
        }
    }

    private void reportRefreshHandler() {
        if (_isCheckinMenuOpen) {
            if (_model.customerList.value().size() > 0) {
                reportLinkClick(Links.CheckinEnabledCustomersRefresh);
            } else {
                reportLinkClick(Links.CheckinEnabledEmptyRefresh);
            }
        }
    }

    /**
     * Chooses among three pages: enabled with customers, enabled but empty, or disabled; nothing
     * is logged while the menu is closed.
     */
    private void reportEnabledHandler() {
        if (_isCheckinMenuOpen) {
            if (_model.isCheckinEnabled.value().booleanValue()) {
                if (_model.customerList.value().size() > 0) {
                    reportPageView(Pages.CheckinEnabledCustomers);
                } else {
                    reportPageView(Pages.CheckinEnabledEmpty);
                }
            } else {
                reportPageView(Pages.CheckinDisabled);
            }
        }
    }

    /**
     * Removes in place every entry whose check-in id equals the active customer's and returns the
     * same list object; it needs a non-null active customer. For example, ids [a, b, a] with
     * active a leave [b].
     */
    private List<CheckedInClient> removeSelectedCustomer(List<CheckedInClient> customerList) {
        for (Iterator<CheckedInClient> customerIt = customerList.iterator(); customerIt.hasNext(); ) {
            CheckedInClient client = customerIt.next();
            if (client.getCheckInId().equals(_model.activeCustomer.value().getCheckInId())) {
                customerIt.remove();
            }
        }
        return customerList;
    }

    @Override
    public void completeChargeActiveCustomer() {
        doCharge();
    }

    @Override
    public void onSettingsChanged(IMerchantService.SettingsEvent event) {
        if (event != null) {
            // Only PAYPAL_CHECKIN_UPDATED matters. Enabling sets the flag and starts polling
            // without rechecking location or logo; disabling clears the active customer, empties
            // the list and stops polling.
            if (event.type == IMerchantService.SettingsEventType.PAYPAL_CHECKIN_UPDATED) {
                if (_merchant.getMerchantSettings().isCheckinEnabled()) {
                    _model.isCheckinEnabled.set(true);
                    registerAndStartTimer();
                } else {
                    if (_model.activeCustomer.value() != null) {
                        removeActiveCustomer();
                    }
                    _model.isCheckinEnabled.set(false);
                    emptyCustomerListOnModel();
                    unregisterAndStopTimer();
                }
            }
        }
    }

    /**
     * Wraps a one-thread scheduler and tracks at most one periodic future in _scheduledFuture.
     */
    public class RefreshCheckinExecutor extends ScheduledThreadPoolExecutor {

        private ScheduledFuture<?> _scheduledFuture;

        public RefreshCheckinExecutor() {
            super(1);
            setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
        }

        /**
         * The first run comes after the full 30-second delay, not at once. registerAndStartTimer
         * guards this with isRunning, since a second call would replace _scheduledFuture and stop
         * could no longer cancel the earlier task.
         */
        public void startPeriodic() {
            _scheduledFuture = scheduleAtFixedRate(new Runnable() {

                @Override
                public void run() {
                    doRefresh();
                }
            }, REFRESH_CUSTOMER_LIST_INTERVAL_IN_MS, REFRESH_CUSTOMER_LIST_INTERVAL_IN_MS,
                    TimeUnit.MILLISECONDS);
            Logging.d(Logging.LOG_PREFIX, "START CHECKIN POLLING");
        }

        /**
         * Zero-delay one-shot refresh queued on the same single thread, so it never runs at the
         * same time as a periodic refresh.
         */
        public void startNow() {
            schedule(new Runnable() {

                @Override
                public void run() {
                    doRefresh();
                }
            }, 0, TimeUnit.MILLISECONDS);
        }

        /**
         * cancel(false) lets a refresh already in progress finish; the future stays referenced, so
         * isRunning turns false through isCancelled.
         */
        public void stop() {
            if (_scheduledFuture != null && !_scheduledFuture.isCancelled()) {
                _scheduledFuture.cancel(false);
                Logging.d(Logging.LOG_PREFIX, "STOP CHECKIN POLLING");
            }
        }

        public boolean isRunning() {
            return _scheduledFuture != null && !_scheduledFuture.isCancelled();
        }
    }

    class CheckinCustomerListHandler implements
            DefaultResponseHandler<List<CheckedInClient>, PPError<MerchantManager.MerchantErrors>> {

        @Override
        public void onSuccess(List<CheckedInClient> clientList) {
            _view.stopRefreshAnimation();

            if (clientList.isEmpty()) {
                removeActiveCustomer();
            }

            List<CheckedInClient> filteredList = new ArrayList<>(clientList);
            if (_model.activeCustomer.value() != null) {
                filteredList = removeSelectedCustomer(filteredList);
            }
            _model.customerList.set(filteredList);
            reportEnabledHandler();
        }

        @Override
        public void onError(PPError<MerchantManager.MerchantErrors> error) {
            _view.stopRefreshAnimation();
            ArrayList<CheckedInClient> emptylist = new ArrayList<CheckedInClient>();
            _model.customerList.set(emptylist);
            Logging.d(Logging.LOG_PREFIX, "FAILED CHECKIN REQUEST" + error.getDetailedMessage());
        }
    }

    /**
     * Serves both as the payment response handler and as the retry callback passed to
     * handlePaymentErrors.
     */
    class CheckinPaymentHandler implements GenericCallBack,
            DefaultResponseHandler<TransactionManager.PaymentResponse, PPError<TransactionManager.PaymentErrors>> {

        @Override
        public void onSuccess(TransactionManager.PaymentResponse response) {
            TransactionRecord record = response.getTransactionRecord();
            boolean isNotEmpty = StringUtils.isNotEmpty(record.getTransactionId());

            if (isNotEmpty) {
                _reqResPresenter.hideDialog();

                finalizeTransaction(record);

                _trackingDispatcher.logPaymentComplete("Checkin", _paymentService.getActiveInvoice()
                        .getGrandTotal()
                        .toString(), _merchant.getCurrencyCode(), _merchant.getUserDetails()
                        .getPayerId());

                _trackingDispatcher.endTransaction("payment-paypal");
                _controller.goToThankyou();
            } else {
                _trackingDispatcher.failTransaction("payment-paypal");
                _reqResPresenter.handlePaymentErrors(MyApp.APIName.MerchantTakePayment,
                        new PPError<>(TransactionManager.PaymentErrors.Unknown), this);
            }
        }

        @Override
        public void onError(PPError<TransactionManager.PaymentErrors> error) {
            _trackingDispatcher.failTransaction("payment-paypal");
            PPHInvoice activeInvoice = _paymentService.getActiveInvoice();

            if (PPHInvoice.Errors.isInvoiceAlreadyPaid(activeInvoice)) {
                _invoiceErrorPresenter.ensureInvoiceStateValid(activeInvoice);
            } else {
                _reqResPresenter.handlePaymentErrors(MyApp.APIName.MerchantTakePayment, error, this);
            }
        }

        @Override
        public void onCallBack(EventType callBackResult) {
            if (callBackResult.equals(CallBackEvent.RETRY_REQUEST)
                    || callBackResult.equals(CallBackEvent.SESSION_TIMEOUT_RESUBMIT_REQUEST)) {
                _paymentService.getActiveInvoice().setStatus(Invoice.Status.DRAFT);
                doCharge();
            } else if (callBackResult.equals(CallBackEvent.REQUEST_CANCELED)) {
                removeActiveCustomer();
            }
        }
    }
}
