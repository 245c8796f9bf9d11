/*
 * Drives the cash tender screen. initComponents fills the model from the active merchant, the
 * printing service and the active invoice, and installs a formatter that turns typed text into
 * cashRecieved; each change to that property recomputes the change due. A next event needs a found
 * location before it starts a cash payment through the payment service, and _paymentInProgress
 * stops repeated presses from starting a second one. The result handler either records the
 * transaction and moves on to the thank-you screen, or fails the tracking transaction, re-enables
 * input and hands the invoice to the error presenter.
 */
package com.paypal.here.activities.cash;

import com.paypal.android.base.commons.app.AppStatusService;
import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.android.base.commons.ui.util.CurrencyFormatter;
import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.here.MyApp;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.activities.error.InvoiceErrorPresenter;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.printing.PrintingService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.TransactionRecord;
import com.paypal.merchant.sdk.internal.service.LocationService;

import java.math.BigDecimal;

public class PaymentCashPresenter
        extends
        AbstractPresenter<PaymentCash.View, PaymentCashModel, PaymentCash.Controller>
        implements PaymentCash.Presenter, FPTIInstrumentation {

    private final LocationService _locationService;
    private final PrintingService _printingService;
    private final PaymentService _paymentService;
    protected final TrackingServiceDispatcher _trackingDispatcher;
    protected final IMerchantService _merchantService;
    private final InvoiceErrorPresenter _invoiceErrorPresenter;
    private final AppStatusService _appStatusService;
    /**
     * Set when a payment starts and cleared only on error; after a success it stays set, so this
     * presenter never starts another payment.
     */
    private boolean _paymentInProgress;

    public PaymentCashPresenter(
            PaymentCashModel model,
            PaymentCash.View view,
            PaymentCash.Controller controller,
            DomainServices domainServices,
            ApplicationServices appServices,
            InvoiceErrorPresenter errorPresenter) {

        super(model, view, controller);
        this._invoiceErrorPresenter = errorPresenter;
        this._appStatusService = appServices.appStatusService;
        this._locationService = appServices.locationService;
        this._printingService = appServices.printerService;
        this._paymentService = domainServices.paymentService;
        this._trackingDispatcher = domainServices.trackingDispatcher;
        this._merchantService = domainServices.merchantService;
    }

    @Override
    public void initComponents() {
        IMerchant merchant = _merchantService.getActiveUser();
        _model.currencyCode.set(merchant.getCurrencyCode());
        _model.currencySymbol.set(merchant.getCurrencySymbol());
        _model.country.set(merchant.getCountry());
        // The locale comes from the merchant country; the view formats the total and the change
        // with it.
        _model.locale.set(merchant.getCountry().getLocale());
        _model.maxCharge.set(merchant.getMerchantSettings().getMaxTransactionAmount());
        _model.cashRegisterEnabled.set(_printingService.isCashRegisterEnabled());
        _model.totalAmount.set(_paymentService.getActiveInvoice().getGrandTotal());
        // Starting both at zero keeps the change due at zero until cash is typed, and gives the
        // view non-null values to format.
        _model.cashRecieved.set(BigDecimal.ZERO);
        _model.changeAmount.set(BigDecimal.ZERO);

        // The formatter gets the merchant currency and the maximum transaction digit count; its
        // completion callback below writes the parsed amount into cashRecieved.
        _model.addFormatter(
                "currencyFormatter",
                new CashTenderedFormatter(merchant.getCurrencyCode(), merchant
                        .getMerchantSettings().getMaxTransactionAmountDigits()));
    }

    @Override
    public void onViewInitialized() {
        super.onViewInitialized();
        // The drawer opens on its own only when the printing service reports a cash register;
        // otherwise the view hides the drawer button.
        if (_model.cashRegisterEnabled.value()) {
            openCashRegister();
        }
    }

    @Override
    public void processViewEvent(ViewEvent viewEvent) {
        super.processViewEvent(viewEvent);
        EventType type = viewEvent.type;

        // Event types other than these two are left to the base class alone.
        if (type == PaymentCash.View.PaymentCashActions.NEXT_PRESSED) {
            processNextEvent();
        }
        else if (type == PaymentCash.View.PaymentCashActions.OPEN_REGISTER_PRESSED) {
            reportLinkClick(Links.CashRegister);
            openCashRegister();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reportPageView(Pages.Cash);
    }

    private void openCashRegister() {
        _printingService.executeOpenCashRegister(MyApp.getAppContext());
    }

    @Override
    public void modelChanged(ModelChangeEvent changeEvent) {
        // Only cash changes are acted on. The changeAmount update made below fires this method
        // again and is ignored, which keeps it from looping.
        if (changeEvent.propertyKey == _model.cashRecieved) {
            handleCashEntered();
        }
    }

    /**
     * Handles the next event which occurs after the input of a cash value
     */
    @Override
    public void processNextEvent() {
        // The location is checked again right after the service is started. The payment goes ahead
        // only if a location is found by then; otherwise the location-off alert is shown and the
        // user can press next again.
        if (!_locationService.isLocationFound()) {
            _locationService.startLocationService();
        }

        if (_locationService.isLocationFound()) {
            processPayment();
        }
        else {
            // Input is re-enabled and any open dialog dismissed before the alert, which leaves the
            // screen ready for a retry.
            _view.enableCashReceived();
            PPHDialog.dismiss();
            reportPageView(Pages.FPTIAlertLocationOff);
            PPHDialog.showLocationDisabledAlert(_appStatusService.getActiveScreen());
        }
    }

    @Override
    public void onBackKeyPressed() {
        reportLinkClick(Links.CashBack);
    }

    private void handleCashEntered() {
        BigDecimal total = _model.totalAmount.value();
        BigDecimal cash = _model.cashRecieved.value();

        // compareTo returns -1 only when cash is below the total. With a total of 12.50, cash
        // 20.00 gives change 7.50, while cash 10.00 gives 0.
        if (cash.compareTo(total) == -1) {
            _model.changeAmount.set(BigDecimal.ZERO);
        }
        else {
            BigDecimal change = cash.subtract(total);
            _model.changeAmount.set(change);
        }
    }

    private void processPayment() {
        // A second next press while a payment is pending is ignored.
        if (_paymentInProgress) {
            return;
        }
        _paymentInProgress = true;
        // Disabling the field also hides the keyboard, so the amount cannot change while the
        // payment runs.
        _view.disableCashReceived();
        reportLinkClick(Links.CashNext);
        PaymentResultHandler paymentResultHandler = new PaymentResultHandler();
        // The "payment-cash" transaction started here is ended on success or failed on error under
        // the same name.
        _trackingDispatcher.beginTransaction("payment-cash");
        _paymentService.processPayment(TransactionManager.PaymentType.Cash, paymentResultHandler);
    }

    @Override
    public void reportLinkClick(Links links) {
        _trackingDispatcher.logLink(links);
    }

    @Override
    public void reportPageView(Pages pages) {
        _trackingDispatcher.logPageView(pages);
    }

    @Override
    public void reportErrorPageView(Errors errors) {
        _trackingDispatcher.logErrorPageView(errors);
    }

    class CashTenderedFormatter extends CurrencyFormatter {

        private CashTenderedFormatter(String currencyCode, int maxDigits) {
            super(currencyCode, maxDigits);
        }

        @Override
        public void onFormatComplete(String result) {
            super.onFormatComplete(result);
            // Removes the dollar sign, commas and every character of the merchant currency symbol
            // before parsing, so "$1,234.50" becomes "1234.50".
            String formattedResult = result.replaceAll(
                    "[$," + _model.currencySymbol.value() + "]", "");
            BigDecimal currencyValue = BigDecimalUtils.formatAsBigDecimal(formattedResult);
            // Setting this property fires modelChanged, which recomputes the change due.
            PaymentCashPresenter.this._model.cashRecieved.set(currencyValue);
        }
    }

    class PaymentResultHandler
            implements
            DefaultResponseHandler<TransactionManager.PaymentResponse, PPError<TransactionManager.PaymentErrors>> {

        @Override
        public void onSuccess(final TransactionManager.PaymentResponse paymentResponse) {
            // The record is stored and its id stamped on the active invoice before navigating, so
            // later screens see the completed transaction.
            TransactionRecord transactionRecord = paymentResponse.getTransactionRecord();
            _paymentService.setActiveTransactionRecord(transactionRecord);

            _paymentService.getActiveInvoice().setTransactionID(
                    transactionRecord.getTransactionId());

            // The amount logged is the invoice total, not the cash handed over.
            _trackingDispatcher.logPaymentComplete("Cash", _model.totalAmount.value().toString(),
                    _model.currencyCode.value(), _merchantService.getActiveUser().getUserDetails()
                            .getPayerId());

            _trackingDispatcher.endTransaction("payment-cash");

            // The response's receipt flag decides what the thank-you screen is told about the
            // receipt.
            _controller.gotoThankYou(paymentResponse.isReceiptSent());
        }

        @Override
        public void onError(PPError<TransactionManager.PaymentErrors> error) {
            // Tracking is failed and the guard cleared first, so the next press can retry; the
            // field is re-enabled and the invoice is then checked by the error presenter.
            _trackingDispatcher.failTransaction("payment-cash");
            _paymentInProgress = false;
            _view.enableCashReceived();
            reportErrorPageView(Errors.CashError);
            _invoiceErrorPresenter.ensureInvoiceStateValid(_paymentService.getActiveInvoice());
        }
    }
}
