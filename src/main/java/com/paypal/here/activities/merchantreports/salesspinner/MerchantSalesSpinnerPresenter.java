/*
 * Turns the picker's public click handlers into a result. Each on...Clicked method stores its
 * fixed mode in the model and then passes the same mode to the controller, which returns it to the
 * caller and finishes the activity. The init, view-event and model-change hooks are empty, so no
 * view events or model changes are handled here.
 */
package com.paypal.here.activities.merchantreports.salesspinner;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.activities.merchantreports.salessummary.MerchantSalesSummaryReport;

public class MerchantSalesSpinnerPresenter
        extends AbstractPresenter<MerchantSalesSpinner.View, MerchantSalesSpinnerModel, MerchantSalesSpinner.Controller>
        implements MerchantSalesSpinner.Presenter
{

    public MerchantSalesSpinnerPresenter(MerchantSalesSpinnerModel model, MerchantSalesSpinner.View view, MerchantSalesSpinner.Controller controller)
    {
        super(model, view, controller);
    }

    @Override
    public void initComponents()
    {
    }

    @Override
    public void processViewEvent(ViewEvent viewEvent)
    {
    }

    public void onDailyClicked()
    {
        // The model is updated first so the view's check mark follows the pick, and then
        // returnMode finishes the activity.
        _model.reportMode.set(MerchantSalesSummaryReport.SummaryReportMode.DAILY);
        _controller.returnMode(MerchantSalesSummaryReport.SummaryReportMode.DAILY);
    }

    public void onWeeklyClicked()
    {
        _model.reportMode.set(MerchantSalesSummaryReport.SummaryReportMode.WEEKLY);
        _controller.returnMode(MerchantSalesSummaryReport.SummaryReportMode.WEEKLY);
    }

    public void onMonthlyClicked()
    {
        _model.reportMode.set(MerchantSalesSummaryReport.SummaryReportMode.MONTHLY);
        _controller.returnMode(MerchantSalesSummaryReport.SummaryReportMode.MONTHLY);
    }

    public void onYearlyClicked()
    {
        _model.reportMode.set(MerchantSalesSummaryReport.SummaryReportMode.YEARLY);
        _controller.returnMode(MerchantSalesSummaryReport.SummaryReportMode.YEARLY);
    }

    /**
     * Specify date maps to CUSTOM, which the summary screen pairs with the SNAPSHOT report format
     * and with user-chosen start and end dates.
     */
    public void onSpecifyDateClicked()
    {
        _model.reportMode.set(MerchantSalesSummaryReport.SummaryReportMode.CUSTOM);
        _controller.returnMode(MerchantSalesSummaryReport.SummaryReportMode.CUSTOM);
    }

    @Override
    public void modelChanged(ModelChangeEvent modelChangeEvent)
    {
    }
}
