/*
 * Attaches to MerchantSalesSpinnerController through its ReportingMetadata annotation. It maps
 * each of the picker's five button ids to its own reporting link and returns Pages.NonReported as
 * the page name.
 */
package com.paypal.here.activities.merchantreports.salesspinner;

import com.paypal.here.R;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

public class MerchantSalesSpinnerReportingDescriptor extends DefaultReportingDescriptor
{
    public MerchantSalesSpinnerReportingDescriptor()
    {
        _links.put(R.id.btn_daily, Links.DailyMerchantReportsSummary);
        _links.put(R.id.btn_weekly, Links.WeeklyMerchantReportsSummary);
        _links.put(R.id.btn_monthly, Links.MonthlyMerchantReportsSummary);
        _links.put(R.id.btn_yearly, Links.YearlyMerchantReportsSummary);
        _links.put(R.id.btn_specify_date, Links.SpecifyDateMerchantReportsSummary);
    }

    @Override
    public Page getPageName()
    {
        return Pages.NonReported;
    }
}
