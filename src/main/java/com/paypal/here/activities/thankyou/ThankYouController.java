/*
 * Activity for the post-transaction screen. It copies intent extras into a fresh ThankYouModel,
 * builds the presenter with the printer, payment and invoice services, and installs the hooked-up
 * view. Lifecycle calls are forwarded to the presenter, and the presenter calls back here for
 * navigation.
 */
package com.paypal.here.activities.thankyou;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.charge.ChargeActivity;
import com.paypal.here.activities.customerinfo.CustomerInfoController;
import com.paypal.here.commons.RequestCodes;
import com.paypal.here.domain.invoicing.TransactionType;
import com.paypal.merchantcore.services.reporting.ReportingDescriptor;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

/**
 * Controller for the ThankYou screen.
 */
public class ThankYouController
        extends DefaultController<ThankYouModel>
        implements ThankYou.Controller {

    private ThankYou.Presenter _presenter;
    @ReportingMetadata
    private ReportingDescriptor _reportingDescriptor;


    @Override
    public void initComponents() {
        Intent intent = getIntent();
        // The reporting descriptor is chosen from the same intent's "transactiontype" extra.
        _reportingDescriptor = ThankYouReportingDescriptor.createNew(intent);
        _model = new ThankYouModel();

        ThankYouView view = new ThankYouView(this);
        String transactionType = intent.getStringExtra("transactiontype");
        boolean receiptSent = intent.getBooleanExtra("receiptsent", false);
        String invoiceId = intent.getStringExtra("invoiceid");
        // The success flag is written only when the extra is present; otherwise the property keeps
        // its initial value.
        if(intent.hasExtra("transactionSuccess")) {
            boolean transactionSuccess = intent.getBooleanExtra("transactionSuccess", true);
            _model.isTransactionSuccess.set(transactionSuccess);
        }

        _model.receiptSent.set(receiptSent);
        _model.transactionType.set(transactionType);
        _model.invoiceID.set(invoiceId);

        _presenter = new ThankYouPresenter(
                _model, view, this,
                _applicationServices.printerService,
                _domainServices.paymentService,
                _domainServices.invoiceManagementService);

        // The MVP parts are hooked up first, and the resulting view then becomes the activity
        // content.
        View fullView = MVPFactory.hookupMVP(this, _model, _presenter, view);
        setContentView(fullView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        _presenter.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        _presenter.onStart();
    }

    @Override
    public void goToChargeScreen() {
        String transactionType = _model.transactionType.value();
        // A refund type, compared ignoring case (so "refund" and "REFUND" both match), finishes
        // with RESULT_OK back to the caller; any other or empty type opens ChargeActivity with
        // CLEAR_TOP.
        if(StringUtils.isNotEmpty(transactionType) && TransactionType.Refund.name().equalsIgnoreCase(transactionType)){
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            Intent intent = new Intent(this, ChargeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void goToAddCustomerInfo() {
        Intent startIntent = new Intent(this, CustomerInfoController.class);
        // Started for a result under RequestCodes.CUSTOMER_INFO.
        startActivityForResult(startIntent, RequestCodes.CUSTOMER_INFO);
    }

    /**
     * Back is swallowed, so the screen is left only through its buttons.
     */
    @Override
    public void onBackPressed() {
        //Do Nothing
    }
}
