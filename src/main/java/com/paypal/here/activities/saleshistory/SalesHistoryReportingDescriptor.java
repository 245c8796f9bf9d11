/*
 * Gives sales-history reporting its page identity: getPageName always returns Pages.SalesHistory
 * instead of the inherited default.
 */
package com.paypal.here.activities.saleshistory;

import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

public class SalesHistoryReportingDescriptor extends DefaultReportingDescriptor {
    @Override
    public Page getPageName() {
        return Pages.SalesHistory;
    }
}
