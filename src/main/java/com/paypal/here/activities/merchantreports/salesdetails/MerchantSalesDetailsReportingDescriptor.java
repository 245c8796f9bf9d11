/*
 * Reporting metadata for the sales details screen, named by the controller's ReportingMetadata
 * annotation: it maps the action bar's left image to the back link and gives the page name.
 */
package com.paypal.here.activities.merchantreports.salesdetails;

import com.paypal.here.R;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

/**
 * Contains the reporting metadata
 */
public class MerchantSalesDetailsReportingDescriptor extends DefaultReportingDescriptor
{
    /**
     * Constructor
     */
    public MerchantSalesDetailsReportingDescriptor()
    {
        // The same link the presenter logs when the back key is pressed.
        _links.put(R.id.ab_left_image, Links.BackMerchantReportDetails);
    }

    /**
     * Gets the page name for reporting.
     * @return the Page.
     */
    @Override
    public Page getPageName()
    {
        return Pages.ReportsPaymentDetails;
    }
}
