/*
 * Presents the screen that sends a payment or refund receipt by email or text message. On start it
 * loads the invoice by its id, or falls back to the active invoice, and pre-fills the buyer's
 * email or phone when one is known. The action bar's right button asks the view to validate the
 * input. Once the input is valid, an invoice not yet created on the server is saved first and then
 * the receipt is sent. Both requests re-enable sending on error and hand the error to a shared
 * error presenter, which may call back to retry.
 */
package com.paypal.here.activities.sendreceipt;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.domain.invoicing.BusinessInfo;
import com.paypal.here.domain.invoicing.InvoiceIdentity;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.handlers.error.GenericCallBack;
import com.paypal.here.handlers.error.GenericRequestResponseHandler;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.invoicing.InvoiceManagementService;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.merchant.sdk.domain.BuyerInfo;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.TransactionRecord;

public class SendSMSorTXTReceiptPresenter extends
        AbstractPresenter<SendSMSorTXTReceipt.View, SendSMSorTXTReceiptModel, SendSMSorTXTReceipt.Controller> implements
        SendSMSorTXTReceipt.Presenter, FPTIInstrumentation{

    private final PaymentService _paymentService;
    private final TrackingServiceDispatcher _trackingServiceDispatcher;
    private final InvoiceManagementService _invoiceManagementService;
    private final GenericRequestResponseHandler.Presenter _errorPresenter;
    /**
     * Id used in onStart to look up the invoice; it may match no stored invoice, in which case the
     * active invoice is used.
     */
    private String _invoiceID;

    public SendSMSorTXTReceiptPresenter(SendSMSorTXTReceiptModel model, SendSMSorTXTReceipt.View view, SendSMSorTXTReceipt.Controller controller,
                                        GenericRequestResponseHandler.Presenter errorPresenter,
                                        DomainServices domainServices,
                                        String invoiceID) {
        super(model, view, controller);
        _errorPresenter = errorPresenter;
        _invoiceID = invoiceID;

        // Services are read once from the DomainServices bundle and kept for the presenter's
        // lifetime.
        _paymentService = domainServices.paymentService;
        _trackingServiceDispatcher = domainServices.trackingDispatcher;
        _invoiceManagementService = domainServices.invoiceManagementService;
    }

    @Override
    public void initComponents() {

    }

    @Override
    public void modelChanged(ModelChangeEvent modelChangeEvent) {

    }

    @Override
    public void processViewEvent(ViewEvent viewEvent) {
        super.processViewEvent(viewEvent);

        final EventType eventType = viewEvent.type;
        // SEND_PRESSED only logs tracking. Sending starts on INPUT_VALIDATED, which the view
        // raises after the validateInput call in onABRightButtonClicked.
        if (eventType == SendSMSorTXTReceipt.View.SendReceiptActions.SEND_PRESSED) {
            reportNextClick();

        } else if (eventType == SendSMSorTXTReceipt.View.SendReceiptActions.INPUT_VALIDATED) {
            // Send stays disabled while a request is in flight. Only the error handlers re-enable
            // it; on success the screen moves on to the thank-you page.
            _view.disableSend();
            _view.showInProgress();

            // Relies on onStart having stored the invoice in the model before any validation event
            // arrives.
            final PPHInvoice invoice = _model.invoice.value();
            // Server-created invoices go straight to sendReceipt. Others are saved first, and
            // CreateInvoiceHandler.onSuccess then calls sendReceipt.
            if (InvoiceIdentity.Tools.isCreatedOnServer(invoice.getInvoiceID())) {
                sendReceipt();
            } else {
                createInvoice(invoice);
            }
        }
    }

    private void createInvoice(PPHInvoice invoice){
        CreateInvoiceHandler createInvoiceHandler = new CreateInvoiceHandler(invoice);
        createInvoiceHandler.onExecute();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Chooses the stored invoice when the id lookup has a value, otherwise the payment
        // service's active invoice.
        Optional<PPHInvoice> maybeInvoice = _invoiceManagementService.getInvoiceById(_invoiceID);
        PPHInvoice invoice = maybeInvoice.hasValue() ? maybeInvoice.getValue() :
                _paymentService.getActiveInvoice();

        _model.invoice.set(invoice);
        displayExistingCustomerinfo(invoice);
    }

    private void displayExistingCustomerinfo(PPHInvoice invoice)
    {
        final BuyerInfo buyerInfo = invoice.getCustomerInfo();
        // Refunded or partially refunded invoices are never pre-filled, so the user enters the
        // address afresh.
        final boolean isRefunded = invoice.getStatus().equals(Invoice.Status.REFUNDED)
                || invoice.getStatus().equals(Invoice.Status.PARTIAL_REFUNDED);

        if (buyerInfo != null && !isRefunded)
        {
            // The send method must already be in the model when onStart runs, because it picks
            // which buyer field is shown.
            final String sendMode = _model.sendMethod.value();
            final StringBuilder builder = new StringBuilder();

            if (SendSMSorTXTReceiptController.SendMethod.EMAIL.getMethod().equals(sendMode))
            {
                final String email = buyerInfo.getEmail();

                // An empty email or the fixed placeholder email counts as invalid and becomes "".
                // For example, in email mode with an empty buyer email, customerInfo ends up ""
                // and the model address is left unchanged.
                final boolean emailAreValid = StringUtils.isNotEmpty(email) && !"noreply@merchant.example".equals(email);
                final String validEmail = StringUtils.defaultIfNotValid(emailAreValid, email, "");
                builder.append(validEmail);
            }
            else //if it's not email, it's phone
            {
                builder.append(StringUtils.defaultIfEmpty(buyerInfo.getPhone(), ""));
            }

            final String customerInfo = builder.toString();

            // Only a non-empty address is written to the model and shown, so an earlier
            // sendAddress value survives when the buyer has no usable contact.
            if (StringUtils.isNotEmpty(customerInfo))
            {
                _model.sendAddress.set(customerInfo);
                _view.showExistingCustomerAddress(customerInfo);
            }
        }
    }

    /**
     * Serves as both the save's response handler and the callback the error presenter uses for
     * retry or cancel, so one object drives the whole save attempt.
     */
    class CreateInvoiceHandler implements GenericCallBack, DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>>{
        private final PPHInvoice _invoice;

        public CreateInvoiceHandler(PPHInvoice invoice)
        {
            this._invoice = invoice;
        }

        public void onExecute(){
            // The outcome of the save arrives through onSuccess or onError on this same handler.
            _invoice.save(this);
        }

        @Override
        public void onSuccess(Boolean result) {
            // The Boolean result is not inspected; any success callback continues to sending the
            // receipt.
            sendReceipt();

        }

        @Override
        public void onError(PPError<PPError.BasicErrors> error) {
            // Re-enables send so the user can try again. The progress indicator is hidden only
            // when the error presenter reports a cancel.
            _view.enableSend();
            _errorPresenter.handleBasicErrors(MyApp.APIName.MerchantSendReceipt, error, this);
        }

        /**
         * A retry or session-timeout resubmit repeats only the save; on success the receipt is then sent as usual.
         */
        @Override
        public void onCallBack(EventType eventType) {
            if (GenericCallBack.CallBackEvent.RETRY_REQUEST.equals(eventType) || GenericCallBack.CallBackEvent.SESSION_TIMEOUT_RESUBMIT_REQUEST.equals(eventType)){
                onExecute();
            }
            else if (GenericCallBack.CallBackEvent.REQUEST_CANCELED.equals(eventType)){
                _view.hideInProgress();
            }
        }
    }

    private void sendReceipt(){
        final PPHInvoice invoice = _model.invoice.value();
        final TransactionRecord lastTransactionRecord = invoice.getLastTransactionRecord();
        // A fresh BusinessInfo replaces the invoice's customer info entirely. Only the receipt
        // customer id and the preference token are carried over, from the last transaction's buyer
        // when one exists.
        final BusinessInfo info = new BusinessInfo();

        // set existing information if it exists
        if(lastTransactionRecord != null) {
            final BuyerInfo buyerInfo = lastTransactionRecord.getBuyerInfo();
            if(buyerInfo != null) {
                info.setReceiptCustomerId(buyerInfo.getReceiptCustomerId());
                info.setReceiptPreferenceToken(buyerInfo.getReceiptPreferenceToken());
            }
        }

        // True only when the send method is PHONE. In that case the calling code and phone number
        // are set; any other method puts the address into the email field.
        final boolean sendEmail = _model.sendMethod.value().equals(SendSMSorTXTReceiptController.SendMethod.PHONE.getMethod()) ? true : false;
        // set the send address this is email or phone previously entered
        final String sendAddress = _model.sendAddress.value();
        if(sendEmail) {
            info.setPhoneCallingCode(_model.selectedCallingCode.value());
            info.setPhone(sendAddress);
        } else{
            info.setEmail(sendAddress);
        }
        // Overwrites the customer info that displayExistingCustomerinfo read earlier, so later
        // screens see the address used for this receipt.
        invoice.setCustomerInfo(info);

        SendReceiptSuccessClosure sendReceiptSuccessClosure = new SendReceiptSuccessClosure(invoice);
        sendReceiptSuccessClosure.onExecute();
    }

    @Override
    public void onABRightButtonClicked() {
        super.onABRightButtonClicked();

        // The outcome reaches processViewEvent as an INPUT_VALIDATED event; when validation fails,
        // nothing is sent from here.
        _view.validateInput();
    }

    @Override
    public void onABLeftImageClicked() {
        super.onABLeftImageClicked();

        _controller.onBackPressed();
    }

    /**************************************** success closures **********************************************************/

    class SendReceiptSuccessClosure implements GenericCallBack, DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>> {

        private final PPHInvoice _invoice;

        /**
         * Created only by sendReceipt, after the invoice's customer info has been set for the
         * chosen method.
         */
        private SendReceiptSuccessClosure(PPHInvoice invoice) {
            _invoice = invoice;
        }

        public void onExecute(){
            _paymentService.sendReceipt(_invoice, this);
        }

        @Override
        public void onSuccess(Boolean isSuccessful) {
            _view.hideInProgress();
            _controller.goToThankYou();
        }

        @Override
        public void onError(PPError<PPError.BasicErrors> ppError) {
            // Matches the save handler: send is re-enabled, and the error presenter may later ask
            // for a retry through onCallBack.
            _view.enableSend();
            _errorPresenter.handleBasicErrors(MyApp.APIName.MerchantSendReceipt, ppError, this);
        }

        @Override
        public void onCallBack(EventType eventType) {
            if(GenericCallBack.CallBackEvent.RETRY_REQUEST.equals(eventType)|| GenericCallBack.CallBackEvent.SESSION_TIMEOUT_RESUBMIT_REQUEST.equals(eventType))
            {
                // A retry resends the same invoice object with the customer info already set; the
                // customer info is not rebuilt.
                onExecute();
            }
           else if (GenericCallBack.CallBackEvent.REQUEST_CANCELED.equals(eventType))
            {
                _view.hideInProgress();
            }

        }
    }

    /************************ FPTI ****************/

    @Override
    public void reportPageView(Pages pages) {

    }

    @Override
    public void reportErrorPageView(Errors errors) {
    }

    /**
     * Of the tracking hooks in this class, only link clicks are forwarded to the dispatcher; page
     * views and error page views do nothing here.
     */
    @Override
    public void reportLinkClick(Links links) {
        _trackingServiceDispatcher.logLink(links);
    }

    private void reportNextClick()
    {
        // The refund flag selects the refund-specific link names. The same send method maps to
        // different links for payments and refunds.
        if (_model.isRefund.value())
        {
            reportRefundNextClick(_model.sendMethod.value());
        }
        else
        {
            reportPaymentNextClick(_model.sendMethod.value());
        }
    }

    private void reportPaymentNextClick(String sendMethod)
    {
        // An empty method, or one matching neither email nor phone, logs no link at all.
        final boolean isSendMethodExist = StringUtils.isNotEmpty(sendMethod);
        if (isSendMethodExist && sendMethod.equals(SendSMSorTXTReceiptController.SendMethod.EMAIL.getMethod()))
        {
            reportLinkClick(Links.ReceiptEmailNext);
        }
        else if (isSendMethodExist && sendMethod.equals(SendSMSorTXTReceiptController.SendMethod.PHONE.getMethod()))
        {
            reportLinkClick(Links.ReceiptTextNext);
        }
    }

    private void reportRefundNextClick(String sendMethod)
    {
        // Same mapping as reportPaymentNextClick, except that phone maps to the refund SMS link.
        final boolean isSendMethodExist = StringUtils.isNotEmpty(sendMethod);
        if (isSendMethodExist && sendMethod.equals(SendSMSorTXTReceiptController.SendMethod.EMAIL.getMethod()))
        {
            reportLinkClick(Links.RefundReceiptEmailNext);
        }
        else if (isSendMethodExist && sendMethod.equals(SendSMSorTXTReceiptController.SendMethod.PHONE.getMethod()))
        {
            reportLinkClick(Links.RefundReceiptSMSNext);
        }
    }
}
