/*
 * Groups the contracts for the report-type picker: a controller that receives the chosen
 * SummaryReportMode, a presenter bound to the view, and a view that declares one event type for
 * each of the five report choices.
 */
package com.paypal.here.activities.merchantreports.salesspinner;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.here.activities.merchantreports.salessummary.MerchantSalesSummaryReport;

public class MerchantSalesSpinner
{

    public interface Controller extends NavigationController
    {
        /**
         * The presenter calls this after storing the picked mode in the model, passing that same
         * mode.
         */
        public void returnMode(MerchantSalesSummaryReport.SummaryReportMode mode);
    }

    public interface Presenter extends IPresenter<View>
    {
    }

    public interface View extends IView
    {
        public enum MerchantSalesSummarySpinnerActions implements EventType
        {
            DAILY_REPORT,
            WEEKLY_REPORT,
            MONTHLY_REPORT,
            YEARLY_REPORT,
            CUSTOM_REPORT
        }
    }
}
