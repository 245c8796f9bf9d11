/*
 * Hosts the send-receipt screen. It reads the invoice id, receipt method and transaction type from
 * the launching intent, picks the matching reporting descriptor, fills the model with the send
 * method, refund flag and the merchant's country and dialing prefix, and wires model, view and
 * presenter together. After a receipt is sent it opens the thank-you screen for a result and, when
 * that comes back OK, returns OK to its own caller and closes.
 */
package com.paypal.here.activities.sendreceipt;

import android.content.Intent;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.android.base.domain.Country;
import com.paypal.here.BaseUISupport.PerCountryData;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.thankyou.ThankYouController;
import com.paypal.here.commons.RequestCodes;
import com.paypal.here.domain.invoicing.TransactionType;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.handlers.error.GenericRequestResponseHandler;
import com.paypal.here.handlers.error.GenericRequestResponsePresenterFactory;
import com.paypal.merchantcore.services.reporting.ReportingDescriptor;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

public class SendSMSorTXTReceiptController extends DefaultController<SendSMSorTXTReceiptModel> implements SendSMSorTXTReceipt.Controller {

    /**
     * SendReceiptReportingDescriptor compares the method extra against EMAIL's string from this
     * enum.
     */
    public enum SendMethod {
        EMAIL("email"),
        PHONE("phone"),
        NONE("none");

        private final String _method;

        SendMethod(String s) {
            _method = s;
        }

        public String getMethod() {
            return _method;
        }
    }

    private SendSMSorTXTReceipt.Presenter _presenter;

    /**
     * Set in initComponents from the intent; the annotation marks it as this screen's reporting
     * descriptor.
     */
    @ReportingMetadata
    private ReportingDescriptor _reportingDescriptor;
    private SendSMSorTXTReceiptView _view;

    @Override
    public void initComponents() {
        // Chosen first, from the same intent extras that fill the model below.
        _reportingDescriptor = SendReceiptReportingDescriptor.createNew(getIntent());

        String invoiceId = getIntent().getStringExtra("invoiceid");
        String receiptRequestMethod = getIntent().getStringExtra("receiptrequestmethod");

        _model = new SendSMSorTXTReceiptModel();

        // The raw extra string, such as email or phone, is stored as given.
        _model.sendMethod.set(receiptRequestMethod);
        String transactionTypeStr = getIntent().getStringExtra("transactiontype");
        boolean isRefund = transactionTypeStr != null && transactionTypeStr.equals(TransactionType.Refund.toString());
        _model.isRefund.set(isRefund);

        IMerchant merchant = _domainServices.merchantService.getActiveUser();
        String merchantCountryCode = merchant.getCountry().getCode();

        // The dialing prefix below comes from the merchant's account country, while this code
        // comes from the current address.
        _model.merchantCountryCode.set(merchant.getCurrentAddress().getCountryCode());

        String dialingPrefixString = getDialingPrefix(merchantCountryCode);
        _model.merchantPhoneCode.set(dialingPrefixString);

        _view = new SendSMSorTXTReceiptView(this);

        GenericRequestResponseHandler.Presenter genericReqResHandler
                = GenericRequestResponsePresenterFactory.buildPresenter(this, _domainServices.merchantService, _trackingDispatcher, _domainServices.loginFacade);
        // The invoice id goes only to the presenter, not into the model.
        _presenter = new SendSMSorTXTReceiptPresenter(_model, _view, this, genericReqResHandler, _domainServices, invoiceId);

        setContentView(MVPFactory.hookupMVP(this, _model, _presenter, _view));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Lets the presenter act each time the screen starts, after the framework's own start
        // handling.
        _presenter.onStart();
    }

    private String getDialingPrefix(String merchantCountryCode) {
        Country merchantCountry = new Country(merchantCountryCode);

        // Prefixes a plus sign, so a country whose dialing prefix is 1 yields +1.
        return "+" + PerCountryData.getDialingPrefix(merchantCountry);
    }

    @Override
    public void goToThankYou() {
        Intent intent = new Intent(this, ThankYouController.class);

        intent.putExtra("transactiontype", getIntent().getStringExtra("transactiontype"));
        // Tells the thank-you screen a receipt was sent; the transaction type is passed on
        // unchanged.
        intent.putExtra("receiptsent", true);

        // This request code is what onActivityResult below matches to recognise the thank-you
        // result.
        startActivityForResult(intent, RequestCodes.RECEIPT_COMPLETE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for RECEIPT_COMPLETE passes OK back and closes this screen; any other
        // result or request code leaves it open.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case RequestCodes.RECEIPT_COMPLETE:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }
}
