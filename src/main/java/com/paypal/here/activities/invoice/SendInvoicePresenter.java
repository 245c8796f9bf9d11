/*
 * Drives the send-invoice screen by filling the model from the active invoice and user, reacting
 * to view events and model changes, and running a send as two remote steps. A send press with a
 * valid email and a location fix writes the due terms and customer details onto the active
 * invoice. It then saves the invoice under a "save-invoice" tracking transaction, and only a
 * successful save leads to sending it. Each step's response handler hides progress and re-enables
 * views on error, and replays its step on a session-timeout resubmit callback. Backing out
 * switches the invoice's payment method to cash.
 */
package com.paypal.here.activities.invoice;

import android.content.Context;

import com.paypal.android.base.commons.app.AppStatusService;
import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.android.base.commons.validation.EmailValidator;
import com.paypal.android.base.util.Money;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.domain.invoicing.BusinessInfo;
import com.paypal.here.domain.shopping.InvoicePaymentInformation;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.handlers.error.GenericCallBack;
import com.paypal.here.handlers.error.GenericRequestResponseHandler;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.merchant.sdk.domain.BuyerInfo;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.PaymentMethod;
import com.paypal.merchant.sdk.domain.PaymentTerms;
import com.paypal.merchant.sdk.internal.service.LocationService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class SendInvoicePresenter extends AbstractPresenter<SendInvoice.View, SendInvoiceModel, SendInvoice.Controller> implements SendInvoice.Presenter, FPTIInstrumentation {

    private final IMerchantService _merchantService;
    private final AppStatusService _appStatusService;
    private final PaymentService _paymentService;
    private final LocationService _locationService;
    private final TrackingServiceDispatcher _trackingDispatcher;
    /**
     * Both response handlers hand their errors to this presenter and pass themselves as the
     * GenericCallBack.
     */
    private final GenericRequestResponseHandler.Presenter _reqResPresenter;


    public SendInvoicePresenter(SendInvoiceModel model, SendInvoice.View view, SendInvoice.Controller controller, IMerchantService merchantService, TrackingServiceDispatcher dispatcher,
            PaymentService paymentService, AppStatusService appStatusService, LocationService locationService, GenericRequestResponseHandler.Presenter reqResPresenter) {
        super(model, view, controller);
        _appStatusService = appStatusService;
        _locationService = locationService;
        _paymentService = paymentService;
        _trackingDispatcher = dispatcher;
        _merchantService = merchantService;
        _reqResPresenter = reqResPresenter;
    }

    /**
     * Sets the active invoice's payment method to INVOICE and clears the email. The total pairs
     * the invoice's grand total with the user's currency, and SendInvoiceResponseHandler reads it
     * back for payment-complete tracking.
     */
    @Override
    public void initComponents() {
        reportPageView(Pages.Invoice);
        PPHInvoice activeInvoice = _paymentService.getActiveInvoice();
        activeInvoice.setPaymentMethod(PaymentMethod.INVOICE);
        _model.email.set("");
        _model.locale.set(_merchantService.getActiveUser().getCountry().getLocale());
        _model.countryCode.set(_merchantService.getActiveUser().getUserDetails().getPayerCountryCode());
        _model.total.set(new Money(activeInvoice.getGrandTotal(), _merchantService.getActiveUser().getCurrencyCode()));
    }

    @Override
    public void processViewEvent(ViewEvent event)
    {
        super.processViewEvent(event);

        EventType type = event.type;
        // The two checks are independent ifs. A send press with an invalid email reaches only the
        // superclass handling, with no progress shown and nothing saved.
        if (type == SendInvoice.View.SendInvoiceActions.SEND_PRESSED && isValidEmail())
        {
            _view.displayProgress();
            handleSendEvent();
        }
        if (type == SendInvoice.View.SendInvoiceActions.IMPORT_FROM_CONTACTS_PRESSED)
        {
            _controller.getContactInfo();
        }

    }

    @Override
    public void modelChanged(ModelChangeEvent event) {
        PropertyKeys propertyKey = event.propertyKey;
        // paymentDue holds the displayed label, so it is compared with the localized string of the
        // active screen. Picking the specific-date entry opens a date picker, whose result arrives
        // as the paymentDueDate change handled below.
        if (propertyKey == _model.paymentDue)
        {
            if (_model.paymentDue.value().equals(_appStatusService.getActiveScreen().getString(R.string.DueOnSpecificDate)))
            {
                _view.launchDatePickerDialog();
            }
        }
        else if (propertyKey == _model.paymentDueDate)
        {
            // Uses medium style in the user's country locale, so the view shows a localized date
            // rather than the raw value.
            DateFormat df = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM,_merchantService.getActiveUser().getCountry().getLocale());
            String date = df.format(_model.paymentDueDate.value());
            _view.setCustomDate(date);
        }
    }

    /**
     * Copies only non-empty contact fields, so a contact without a last name keeps whatever the
     * user already typed there. Each field that is set is followed by its own view refresh.
     */
    @Override
    public void setUpdateInformationFromContacts(BuyerInfo buyerInfo) {
        String email = buyerInfo.getEmail();
        String firstName = buyerInfo.getFirstName();
        String lastName = buyerInfo.getLastName();

        if (StringUtils.isNotEmpty(email)) {
            _model.email.set(email);
            _view.updateEmail();
        }

        if (StringUtils.isNotEmpty(firstName)) {
            _model.firstName.set(firstName);
            _view.updateFirstName();
        }

        if (StringUtils.isNotEmpty(lastName)) {
            _model.lastName.set(lastName);
            _view.updateLastName();
        }
    }

    private void handleSendEvent()
    {
        // Without a location fix, the progress shown in processViewEvent is hidden and an alert
        // replaces the save.
        if (_locationService.isLocationFound())
        {
            reportLinkClick(Links.InvoiceNext);
            // Views stay disabled until a handler's onError re-enables them.
            _view.disableViews();
            updateInvoice();
        }
        else {
            _view.hideProgress();
            PPHDialog.dismiss();
            reportPageView(Pages.FPTIAlertLocationOff);
            PPHDialog.showLocationDisabledAlert(_appStatusService.getActiveScreen());
        }
    }

    private void updateInvoice()
    {
        PPHInvoice activeInvoice = _paymentService.getActiveInvoice();
        // Due terms and customer info go onto the invoice before the save so that the saved
        // invoice carries them. The transaction opened here is ended or failed in
        // UpdateSaveInvoiceResponseHandler.
        setDueDate();
        setCustomerInfo();
        _trackingDispatcher.beginTransaction("save-invoice");
        activeInvoice.save(new UpdateSaveInvoiceResponseHandler());
    }

    private void setCustomerInfo()
    {
        // A fresh BusinessInfo is built on each call, so all three fields replace what the invoice
        // held, empty values included.
        BusinessInfo customerInfo = new BusinessInfo();
        customerInfo.setFirstName(_model.firstName.value());
        customerInfo.setLastName(_model.lastName.value());
        customerInfo.setEmail(_model.email.value());
        _paymentService.getActiveInvoice().setCustomerInfo(customerInfo);
    }

    private void setDueDate()
    {
        InvoicePaymentInformation invoicePaymentInformation;
        // Only DUE_ON_DATE_SPECIFIED passes the picked paymentDueDate. The other terms are built
        // from the terms and the email alone, and each branch logs which kind of due date was
        // chosen.
        if (getPaymentTerms().equals(PaymentTerms.DUE_ON_DATE_SPECIFIED))
        {
            reportLinkClick(Links.InvoiceDateSpecific);
            invoicePaymentInformation = new InvoicePaymentInformation(getPaymentTerms(), _model.email.value(), _model.paymentDueDate.value());
        }
        else
        {
            reportLinkClick(Links.InvoiceDateGeneral);
            invoicePaymentInformation = new InvoicePaymentInformation(getPaymentTerms(), _model.email.value());

        }
        _paymentService.getActiveInvoice().addPaymentInformation(invoicePaymentInformation);
    }

    private boolean isValidEmail()
    {
        return EmailValidator.isEmailValid(_model.email.value());
    }

    /**
     * Maps the displayed due label back to terms by comparing it with the active screen's
     * localized resource strings. If paymentDue holds the text of R.string.DueIn15Days, the result
     * is NET15. Any text matching none of the five fixed labels, the specific-date label among
     * them, falls through to DUE_ON_DATE_SPECIFIED.
     */
    private PaymentTerms getPaymentTerms()
    {
        String dueIndex = _model.paymentDue.value();
        Context activeScreen = _appStatusService.getActiveScreen();
        PaymentTerms paymentTerms;
        if (dueIndex.equals(activeScreen.getResources().getString(R.string.DueOnReceipt)))
        {
            paymentTerms = PaymentTerms.DUE_ON_RECEIPT;
        }
        else if (dueIndex.equals(activeScreen.getResources().getString(R.string.DueIn10Days)))
        {
            paymentTerms = PaymentTerms.NET10;
        }
        else if (dueIndex.equals(activeScreen.getResources().getString(R.string.DueIn15Days)))
        {
            paymentTerms = PaymentTerms.NET15;
        }
        else if (dueIndex.equals(activeScreen.getResources().getString(R.string.DueIn30Days)))
        {
            paymentTerms = PaymentTerms.NET30;
        }
        else if (dueIndex.equals(activeScreen.getResources().getString(R.string.DueIn45Days)))
        {
            paymentTerms = PaymentTerms.NET45;
        }
        else
        {
            paymentTerms = PaymentTerms.DUE_ON_DATE_SPECIFIED;
        }
        return paymentTerms;
    }

    /**
     * Runs after a successful save, and again on a session-timeout resubmit from
     * SendInvoiceResponseHandler. The send handler hides progress before retrying, which is why
     * progress is shown again here.
     */
    private void sendInvoice()
    {
        _view.displayProgress();
        _paymentService.getActiveInvoice().send(new SendInvoiceResponseHandler());
    }


    @Override
    public void reportPageView(Pages pageName)
    {
        _trackingDispatcher.logPageView(pageName);
    }

    @Override
    public void reportErrorPageView(Errors errorType)
    {
        _trackingDispatcher.logErrorPageView(errorType);
    }

    @Override
    public void reportLinkClick(Links linkName)
    {
        _trackingDispatcher.logLink(linkName);
    }

    /**
     * Reverts the INVOICE payment method set in initComponents, so leaving without sending leaves
     * the invoice as a cash payment.
     */
    @Override
    public void onBackPressed() {
        _paymentService.getActiveInvoice().setPaymentMethod(PaymentMethod.CASH);
        reportLinkClick(Links.InvoiceBack);
    }

    /**
     * Handles the result of sending the invoice, which runs only after the save step has
     * succeeded.
     */
    class SendInvoiceResponseHandler implements GenericCallBack, DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>>
    {
        @Override
        public void onSuccess(Boolean response)
        {
            _view.hideProgress();
            // A sent invoice is marked paid, and the payment is logged as "Invoice" with the
            // model's total. The log takes its amount string and currency code, for example
            // "25.00" and "USD", plus the user's payer id.
            _paymentService.getActiveInvoice().markAsPaid(null);

            Money money = _model.total.value();
            _trackingDispatcher.logPaymentComplete("Invoice", money.getAmount().toString(), money.getCurrency().getCurrencyCode(), _merchantService.getActiveUser().getUserDetails().getPayerId());
            _controller.goToThankYou();
        }

        @Override
        public void onError(PPError<PPError.BasicErrors> error) {
            _view.hideProgress();
            _view.enableViews();
            // Passes this handler as the callback, whose onCallBack below reacts to a
            // session-timeout resubmit request.
            _reqResPresenter.handleBasicErrors(MyApp.APIName.SendInvoice, error, this);
        }

        @Override
        public void onCallBack(EventType eventType)
        {
            _view.hideProgress();
            if (eventType.equals(GenericCallBack.CallBackEvent.SESSION_TIMEOUT_RESUBMIT_REQUEST))
            {
                // reset the invoice to draft and send it again
                _paymentService.getActiveInvoice().setStatus(Invoice.Status.DRAFT);
                // Any other callback event only hides progress and leaves the screen as it is.
                sendInvoice();
            }
        }
    }

    /**
     * Handles responses to saving the active invoice.
     */
    class UpdateSaveInvoiceResponseHandler implements GenericCallBack, DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>>
    {
        /**
         * Closes the save transaction and goes straight into the send step, without hiding the
         * progress shown since the send press.
         */
        @Override
        public void onSuccess(Boolean result) {
            _trackingDispatcher.endTransaction("save-invoice");
            sendInvoice();
        }

        @Override
        public void onError(PPError<PPError.BasicErrors> err) {
            // A failed save gives the user the controls back and marks the tracking transaction
            // failed. It then reports the error under the CreateInvoice API name.
            _view.hideProgress();
            _view.enableViews();
            _trackingDispatcher.failTransaction("save-invoice");
            _reqResPresenter.handleBasicErrors(MyApp.APIName.CreateInvoice, err, this);
        }

        @Override
        public void onCallBack(EventType eventType) {
            // A resubmit checks the email again and restarts from handleSendEvent. The location
            // check therefore runs again, and the due terms and customer info are rewritten before
            // a new save.
            if (eventType.equals(CallBackEvent.SESSION_TIMEOUT_RESUBMIT_REQUEST) && isValidEmail())
            {
                handleSendEvent();
                _view.disableViews();
            }
        }
    }
}
