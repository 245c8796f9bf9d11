/*
 * Supplies the reporting page name for the refund screen, which RefundController names in its
 * @ReportingMetadata annotation.
 */
package com.paypal.here.activities.refund;

import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

public class RefundReportingDescriptor extends DefaultReportingDescriptor {
    @Override
    public Page getPageName() {
        return Pages.RefundAmount;
    }
}
