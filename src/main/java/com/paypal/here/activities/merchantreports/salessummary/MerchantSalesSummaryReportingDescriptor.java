/*
 * Registers reporting links for three controls on the sales summary screen: the back and forward
 * date arrows and the details panel. These go into the inherited _links map, keyed by view id. The
 * screen's page is reported as Pages.NonReported.
 */
package com.paypal.here.activities.merchantreports.salessummary;

import com.paypal.here.R;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

/**
 * Reporting descriptor for the Merchant Sales Summary Report.
 */
public class MerchantSalesSummaryReportingDescriptor extends DefaultReportingDescriptor {

    public MerchantSalesSummaryReportingDescriptor() {
        super();
        // The keys are the same view ids that the sales summary view binds for its arrows and
        // details panel.
        _links.put(R.id.left_scroll_button, Links.DateBackMerchantReportsSummary);
        _links.put(R.id.right_scroll_button, Links.DateForwardMerchantReportsSummary);
        _links.put(R.id.view_summary_details, Links.ViewDetailsMerchantReportsSummary);
    }

    @Override
    public Page getPageName() {
        return Pages.NonReported;
    }
}
