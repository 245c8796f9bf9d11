/*
 * Builds the transfer-complete screen and handles leaving it. initComponents reads the "message"
 * intent extra, creates a new model, view and presenter, and sets the layout returned by
 * MVPFactory as the content. Pressing back does not finish the screen directly; it asks the
 * presenter to refresh the balance, and the presenter calls goToSalesActivity once that request
 * ends.
 */
package com.paypal.here.activities.transfercomplete;

import android.content.Intent;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.salesactivity.SalesActivityController;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

@ReportingMetadata(TransferCompleteReportingDescriptor.class)
public class TransferCompleteController extends DefaultController<TransferCompleteModel> implements TransferComplete.Controller
{
    private TransferComplete.Presenter _presenter;

    @Override
    public void initComponents()
    {
        String transferCompleteMessage = getIntent().getStringExtra("message");

        _model = new TransferCompleteModel();
        TransferCompleteView transferCompleteView = new TransferCompleteView(this, transferCompleteMessage);
        _presenter = new TransferCompletePresenter(_model, transferCompleteView, this, _domainServices);
        setContentView(MVPFactory.hookupMVP(this, _model, _presenter, transferCompleteView));
    }

    @Override
    public void goToSalesActivity()
    {
        final Intent intent = new Intent(this, SalesActivityController.class);
        // FLAG_ACTIVITY_CLEAR_TOP means that if a sales activity is already in the task, it is
        // brought forward and the activities above it are finished, instead of a new copy being
        // stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onBackPressed()
    {
        _presenter.refreshPayPalBalance();
    }
}
