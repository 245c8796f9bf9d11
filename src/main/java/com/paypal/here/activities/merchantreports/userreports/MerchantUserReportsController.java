/*
 * Activity that hosts the per-user report screen. It builds the model, view and presenter from its
 * launching intent, and passes the active user's currency symbol to the presenter. It connects the
 * three with MVPFactory and uses the result as its content view. Back presses stop pending report
 * network calls, log the back link, and then close the activity.
 */
package com.paypal.here.activities.merchantreports.userreports;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.activities.PPHActivity;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

/**
 * 
 *Controller for User Report
 */
@ReportingMetadata(MerchantUserReportsReportingDescriptor.class)
public class MerchantUserReportsController extends PPHActivity<MerchantUserReportsModel> implements
MerchantUserReports.Controller  {
    private MerchantUserReportsPresenter _presenter;

    @Override
    protected void initComponents() {
        _model = new MerchantUserReportsModel();
        // The header text comes from the intent extra under this exact key and is shown as the
        // action-bar title.
        MerchantUserReportsView view = new MerchantUserReportsView(getSupportActionBar(), getIntent().getStringExtra("reportHeaderfText"));
        _presenter = new MerchantUserReportsPresenter(_model, view, this, _domainServices.trackingDispatcher, getIntent(),
                _domainServices.merchantService.getActiveUser().getCurrencySymbol());
        // The model and presenter must exist before hookup, which is why both are built first.
        setContentView(MVPFactory.hookupMVP(this, _model, _presenter, view));
    }

    @Override
    public void goBack() {
        // Goes straight to the base class behaviour, so calling goBack does not rerun the
        // cancel-and-log steps in onBackPressed below.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Report requests are cancelled before the screen closes, and the back link is logged
        // before the activity finishes.
        _domainServices.merchantReportService.cancelReportNetworkCalls();
        _presenter.onBackKeyPressed();
        goBack();
    }
}
