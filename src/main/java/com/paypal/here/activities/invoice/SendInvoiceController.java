/*
 * An activity that builds the send-invoice model, view and presenter and handles the Android side
 * of the screen's navigation. initComponents creates them with domain and application services
 * plus an error-handling presenter, then sets the content view from MVPFactory. Start and back
 * events are forwarded to the presenter. goToThankYou opens the thank-you screen with the model's
 * email. getContactInfo launches the system contact picker, and its result is converted to
 * BuyerInfo and passed to the presenter.
 */
package com.paypal.here.activities.invoice;

import android.content.Intent;
import android.provider.ContactsContract;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.thankyou.ThankYouController;
import com.paypal.here.commons.RequestCodes;
import com.paypal.here.handlers.error.GenericRequestResponseHandler;
import com.paypal.here.handlers.error.GenericRequestResponsePresenterFactory;
import com.paypal.here.util.ContactPickerUtil;
import com.paypal.merchant.sdk.domain.BuyerInfo;

public class SendInvoiceController extends DefaultController<SendInvoiceModel>
        implements SendInvoice.Controller {

    private SendInvoice.Presenter _presenter;
    private SendInvoiceView _view;

    @Override
    protected void onStart() {
        super.onStart();
        // The presenter starts only after the base class start has finished.
        _presenter.onStart();
    }

    @Override
    public void onBackPressed() {
        // The presenter handles the back press before the base class handling runs.
        _presenter.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void initComponents() {
        super.initComponents();

        // The error presenter is built first because the send-invoice presenter takes it as a
        // constructor argument.
        GenericRequestResponseHandler.Presenter errorPresenter = GenericRequestResponsePresenterFactory.buildPresenter(this,
                        _domainServices.merchantService, _domainServices.trackingDispatcher,
                        _domainServices.loginFacade);

        // The model and view must exist before the presenter is constructed, since both are passed
        // into it.
        this._model = new SendInvoiceModel();
        this._view = new SendInvoiceView(this);
        this._presenter = new SendInvoicePresenter
                (_model,
                        _view,
                        this,
                        _domainServices.merchantService,
                        _domainServices.trackingDispatcher,
                        _domainServices.paymentService,
                        _applicationServices.appStatusService,
                        _applicationServices.locationService,
                        errorPresenter);

        setContentView(MVPFactory.hookupMVP(this, this._model, this._presenter, this._view));
    }

    @Override
    public void goToThankYou() {
        Intent currentIntent = new Intent(this, ThankYouController.class);
        // The extra is keyed "email_address" and holds the email currently in the model.
        currentIntent.putExtra("email_address", _model.email.value());
        startActivity(currentIntent);
    }

    @Override
    public void getContactInfo() {
        Intent pickContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // request code for the contact picker result
        startActivityForResult(pickContact, RequestCodes.PICK_CONTACTS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and other request codes are ignored, and data is read only when both
        // checks pass.
        if (resultCode == RESULT_OK && requestCode == RequestCodes.PICK_CONTACTS) {
            // The last path segment of the picked contact URI is used as the contact ID for the
            // lookup.
            String contactId = data.getData().getLastPathSegment();

            BuyerInfo buyerInfo = ContactPickerUtil.getBuyerInfoFromContactID(getContentResolver(), contactId);
            _presenter.setUpdateInformationFromContacts(buyerInfo);
        }
    }
}
