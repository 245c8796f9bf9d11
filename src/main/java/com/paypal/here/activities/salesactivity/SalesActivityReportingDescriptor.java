/*
 * Tells the reporting base class which link to report for each tappable view on the sales activity
 * screen, and names the page as SalesActivity.
 */
package com.paypal.here.activities.salesactivity;

import com.paypal.here.R;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

public class SalesActivityReportingDescriptor extends DefaultReportingDescriptor {

    public SalesActivityReportingDescriptor() {
        // super() runs first so the inherited _links map is ready before the ids are added. A
        // repeated id would overwrite the earlier link.
        super();
        _links.put(R.id.transfer_funds, Links.SalesActivityWithdraw);
        _links.put(R.id.sales_history, Links.SalesActivitySalesHistory);
        _links.put(R.id.sales_preview_element, Links.SalesActivitySalesDetail);
        _links.put(R.id.ab_left_image, Links.SalesActivityBack);
        _links.put(R.id.sales_reports, Links.SalesActivitySalesReports);
    }


    @Override
    public Page getPageName() {
        return Pages.SalesActivity;
    }
}
