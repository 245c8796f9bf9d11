package com.paypal.here.activities.salesdetails;

import com.paypal.here.R;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

/**
 * SalesDetailsReportingDescriptor is used to map resource ids on the Sales Details page to links and
 * returns links that should be in the resulting report.
 *
 */
public class SalesDetailsReportingDescriptor extends DefaultReportingDescriptor
{
    public SalesDetailsReportingDescriptor()
    {
        // Each button on the page maps to one reporting link, keyed by view id. A button id not
        // entered here has no link mapped for this page.
        _links.put(R.id.customer_info_button, Links.AddCustomerInfoSalesDetail);
        _links.put(R.id.send_receipt_button, Links.SendReceiptSalesDetail);
        _links.put(R.id.print_receipt_button, Links.PrintSalesDetail);
        _links.put(R.id.take_payment_button, Links.TakeInvoiceSalesDetail);
        _links.put(R.id.cancel_request_button, Links.DeleteInvoiceSalesDetail);
        _links.put(R.id.refund_button, Links.RefundSalesDetail);
    }

    @Override
    public Page getPageName()
    {
        // The page that the links above are reported under.
        return Pages.SalesDetails;
    }
}
