/*
 * Renders the report-type picker inside a dialog template and shows a check mark beside the
 * selected mode. initLayout inflates the picker layout into the template's stub and then looks up
 * the five check images. modelChanged reacts only to reportMode changes: it hides all five images
 * and makes the one for the new mode visible. The view reads the model but never writes to it.
 */
package com.paypal.here.activities.merchantreports.salesspinner;

import android.view.View;
import android.widget.ImageView;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.here.R;
import com.paypal.here.activities.merchantreports.salessummary.MerchantSalesSummaryReport;

public class MerchantSalesSpinnerView extends BindingView<MerchantSalesSpinnerModel>
        implements MerchantSalesSpinner.View
{
    private ImageView _dailyCheckImage;
    private ImageView _weeklyCheckImage;
    private ImageView _monthlyCheckImage;
    private ImageView _yearlyCheckImage;
    private ImageView _specificDateCheckImage;


    public MerchantSalesSpinnerView()
    {
        super(R.layout.screen_template_dialog);
    }

    @Override
    protected void initLayout()
    {
        // The picker layout must be inflated into the content stub first, so that the check-image
        // lookups below can find their ids.
        ViewStub dialogStub = findViewById(R.id.content_stub, ViewStub.class);
        dialogStub.inflate(_inflater, R.layout.merchant_date_spinner);
        super.initLayout();

        _dailyCheckImage = findViewById(R.id.check_daily, ImageView.class);
        _weeklyCheckImage =  findViewById(R.id.check_weekly, ImageView.class);
        _monthlyCheckImage =  findViewById(R.id.check_monthly, ImageView.class);
        _yearlyCheckImage =  findViewById(R.id.check_yearly, ImageView.class);
        _specificDateCheckImage =  findViewById(R.id.check_specific_date, ImageView.class);
    }

    private void setReportTypeCheckMark(MerchantSalesSummaryReport.SummaryReportMode reportType)
    {
        // Clearing all five first leaves exactly one mark visible. INVISIBLE rather than GONE
        // keeps each row's space, so the layout does not shift.
        resetCheckMarkImages();

        switch (reportType)
        {
            case DAILY:
                _dailyCheckImage.setVisibility(View.VISIBLE);
                break;
            case WEEKLY:
                _weeklyCheckImage.setVisibility(View.VISIBLE);
                break;
            case MONTHLY:
                _monthlyCheckImage.setVisibility(View.VISIBLE);
                break;
            case YEARLY:
                _yearlyCheckImage.setVisibility(View.VISIBLE);
                break;
            case CUSTOM:
                _specificDateCheckImage.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void modelChanged(ModelChangeEvent event)
    {
        super.modelChanged(event);
        // The event key is compared with the property object by reference, so only changes to
        // reportMode move the mark.
        if(event.propertyKey == _model.reportMode)
        {
            if(_model.reportMode != null)
        {
                setReportTypeCheckMark(_model.reportMode.value());
            }
        }
    }

    private void resetCheckMarkImages()
    {
        _specificDateCheckImage.setVisibility(View.INVISIBLE);
        _yearlyCheckImage.setVisibility(View.INVISIBLE);
        _monthlyCheckImage.setVisibility(View.INVISIBLE);
        _weeklyCheckImage.setVisibility(View.INVISIBLE);
        _dailyCheckImage.setVisibility(View.INVISIBLE);
    }
}
