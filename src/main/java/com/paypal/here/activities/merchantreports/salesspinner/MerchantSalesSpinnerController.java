/*
 * Runs the report-type picker as an activity that returns a result. initComponents builds the
 * model, view and presenter and seeds the model with the mode from the launching intent's "mode"
 * extra. When the presenter reports a choice, returnMode puts that mode under the same "mode" key,
 * sets RESULT_OK and finishes. MerchantSalesSummaryController reads that key in onActivityResult,
 * so both sides must use the same key.
 */
package com.paypal.here.activities.merchantreports.salesspinner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.activities.PPHActivity;
import com.paypal.here.activities.merchantreports.salessummary.MerchantSalesSummaryReport;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

@ReportingMetadata(MerchantSalesSpinnerReportingDescriptor.class)
public class MerchantSalesSpinnerController extends PPHActivity<MerchantSalesSpinnerModel>
    implements MerchantSalesSpinner.Controller
{

    @Override
    protected void initComponents()
    {
        _model = new MerchantSalesSpinnerModel();
        MerchantSalesSpinnerView spinnerView = new MerchantSalesSpinnerView();
        MerchantSalesSpinnerPresenter spinnerPresenter =
                new MerchantSalesSpinnerPresenter(_model, spinnerView, MerchantSalesSpinnerController.this);
        View view = MVPFactory.hookupMVP(this, _model, spinnerPresenter, spinnerView);
        // Seeding the property lets the view's modelChanged put a check mark beside the mode the
        // caller had active.
        _model.reportMode.set(getModeFromIntent());

        setContentView(view);
    }

    @Override
    public void returnMode(MerchantSalesSummaryReport.SummaryReportMode mode)
    {
        Intent intent = new Intent();
        intent.putExtra("mode", mode);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Reads the extra that MerchantSalesSummaryController.goToReportTypePicker writes from its own
     * current mode.
     */
    private MerchantSalesSummaryReport.SummaryReportMode getModeFromIntent()
    {
        return (MerchantSalesSummaryReport.SummaryReportMode) getIntent().getSerializableExtra("mode");
    }
}
