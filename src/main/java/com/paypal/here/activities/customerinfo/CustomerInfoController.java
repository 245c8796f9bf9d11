/*
 * Hosts the customer details screen: it picks the invoice to edit, builds the model, view and
 * presenter, and carries out the presenter's requests. The invoice comes from the intent's invoice
 * id when present, otherwise from the payment service's active invoice, and its customer info
 * seeds the presenter. A contact pick returns through onActivityResult to the presenter. A save
 * rebuilds the billing address with the merchant's country code, writes it onto the shared invoice
 * and, once the invoice save succeeds, closes the screen with RESULT_OK.
 */
package com.paypal.here.activities.customerinfo;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.domain.invoicing.BusinessInfo;
import com.paypal.here.domain.invoicing.InvoiceDetails;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.here.util.ContactPickerUtil;
import com.paypal.merchant.sdk.domain.Address;
import com.paypal.merchant.sdk.domain.BuyerInfo;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.DomainFactory;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchantcore.services.reporting.ReportingDescriptor;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

public class CustomerInfoController extends DefaultController<CustomerInfoModel> implements CustomerInfo.Controller,
        FPTIInstrumentation {

    /**
     * Request code that ties the contacts picker's result back to this screen in onActivityResult.
     */
    private static final int REQUEST_PICK_CONTACT = 1060;

    private PaymentService _paymentService;
    /**
     * Set by getCustomerInfo during initComponents; updateInvoice and loadInvoiceDetails rely on
     * it being set first.
     */
    private PPHInvoice _invoice;
    private final TrackingServiceDispatcher _trackingDispatcher = _domainServices.trackingDispatcher;
    private final IMerchant _merchant = _domainServices.merchantService.getActiveUser();

    private CustomerInfoPresenter _presenter;
    private CustomerInfoView _customerInfoView;

    @ReportingMetadata
    private ReportingDescriptor _reportingDescriptor;

    public CustomerInfoController() {
        _paymentService = _domainServices.paymentService;
    }

    @Override
    protected void onResume() {
        super.onResume();
        _presenter.onResume();
    }

    @Override
    public void initComponents() {
        // The descriptor type depends on whether the intent carries an invoice id, matching the
        // invoice lookup in getCustomerInfo.
        _reportingDescriptor = CustomerInfoReportingDescriptor.createNew(getIntent());

        _model = new CustomerInfoModel();
        // The invoice status extra is optional; without it the view receives null.
        Object invoiceStatus = getIntent().getExtras() != null && getIntent().getExtras().containsKey("invoiceStatus") ? getIntent().getExtras().get("invoiceStatus") : null;
        _customerInfoView = new CustomerInfoView(this, (Invoice.Status) invoiceStatus);
        // Must run before the presenter is built, since it also assigns the invoice that
        // updateInvoice later writes to.
        BuyerInfo customer = getCustomerInfo();
        _presenter = new CustomerInfoPresenter(_model, _customerInfoView, this, _merchant, customer);
        setContentView(MVPFactory.hookupMVP(this, _model, _presenter, _customerInfoView));
    }

    @Override
    public void goBack() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void updateInvoice(final BusinessInfo buyerInfo) {
        _customerInfoView.showSavingDialog();
        // Sets the full name from the edited first and last names before the info is stored on the
        // invoice.
        buyerInfo.setFullName(buyerInfo.getFirstName(), buyerInfo.getLastName());
        Address billingAddress = buyerInfo.getBillingAddress();
        Address.Builder addressBuilder = DomainFactory.newAddressBuilder();
        // The address is rebuilt so its country code always comes from the active merchant,
        // whatever the form supplied; the five text lines are copied unchanged.
        addressBuilder.setCountryCode(_domainServices.merchantService.getActiveUser().getCountry().getCode());
        addressBuilder.setLine1(billingAddress.getLine1());
        addressBuilder.setLine2(billingAddress.getLine2());
        addressBuilder.setCity(billingAddress.getCity());
        addressBuilder.setState(billingAddress.getState());
        addressBuilder.setPostalCode(billingAddress.getPostalCode());
        billingAddress = addressBuilder.build();
        buyerInfo.setBillingAddress(billingAddress);

        // The customer email is set on the invoice as well as inside the customer info.
        _invoice.setCustomerInfo(buyerInfo);
        _invoice.setCustomerEmail(buyerInfo.getEmail());

        // On success the handler hides the loading dialog and closes the screen; on error the
        // screen stays open and shows a failure notice.
        _invoice.save(new OnUpdateInvoiceCustomerInfoSuccess());
    }

    @Override
    public void loadInvoiceDetails() {
        String invoiceId = _invoice.getInvoiceID();
        GetInvoiceDetailsSuccessClosure closure = new GetInvoiceDetailsSuccessClosure();
        _paymentService.getInvoiceDetails(invoiceId, closure);
    }

    /**
     * Resolves which invoice this screen edits and returns its customer info, which may be null.
     * With an invoice id extra the invoice is looked up by that id and its customer info is used;
     * otherwise the active invoice's buyer info is used.
     */
    private BuyerInfo getCustomerInfo() {
        Intent i = getIntent();
        BuyerInfo customerInfo;

        if (i.hasExtra("invoiceid")) {
            String invoiceId = getIntent().getExtras().getString("invoiceid");
            _invoice = (PPHInvoice) _domainServices.invoiceManagementService.getInvoiceById(invoiceId).getValue();
            customerInfo = _invoice.getCustomerInfo();
        } else {
            _invoice = _paymentService.getActiveInvoice();
            customerInfo = _invoice.getBuyerInfo();
        }

        // A no-reply or empty email is replaced by the invoice's customer email, or else its buyer email
        if (customerInfo != null && customerInfo.getEmail() != null) {
            // For example, an empty email with an empty invoice customer email falls back to the
            // buyer email; a null email skips this block and stays null.
            if (customerInfo.getEmail().equals("noreply@merchant.example") || StringUtils.isEmpty(customerInfo.getEmail())) {
                String newEmail = _invoice.getCustomerEmail();
                newEmail = StringUtils.isEmpty(newEmail) ? _invoice.getBuyerEmail() : newEmail;
                customerInfo.setEmail(newEmail);
            }
        }
        return customerInfo;
    }

    @Override
    public void reportPageView(Pages pageName) {

    }

    @Override
    public void reportErrorPageView(Errors error) {
        _trackingDispatcher.logErrorPageView(error);
    }

    @Override
    public void reportLinkClick(Links link) {

    }

    @Override
    public void getContactInfo() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, REQUEST_PICK_CONTACT);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled pick leaves the form unchanged.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case REQUEST_PICK_CONTACT:
                        // Contact picker for phonebook app
                        Uri contactData = data.getData();
                        // The last path segment of the returned contact URI is used as the contact
                        // id for the lookup.
                        String lastPathSegment = contactData.getLastPathSegment();
                        BuyerInfo buyerInfo = ContactPickerUtil.getBuyerInfoFromContactID(getContentResolver(), lastPathSegment);
                        _presenter.setUpdateInformationFromContacts(buyerInfo);
                        break;
                }
                break;
        }
    }

    /**
     * Completion handler for the invoice save started in updateInvoice.
     */
    class OnUpdateInvoiceCustomerInfoSuccess implements DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>> {
        @Override
        public void onSuccess(Boolean value) {
            hideLoadingDialog();
            goBack();
        }

        @Override
        public void onError(PPError<PPError.BasicErrors> error) {
            hideLoadingDialog();
            _customerInfoView.showErrorNotification(R.string.CustomerInfoFailed);
            reportErrorPageView(Errors.CustomerInfoCouldNotSave);
        }
    }

    class GetInvoiceDetailsSuccessClosure implements DefaultResponseHandler<InvoiceDetails, PPError<PPError.BasicErrors>> {
        @Override
        public void onSuccess(InvoiceDetails details) {

        }

        @Override
        public void onError(PPError<PPError.BasicErrors> error) {

        }
    }


}
