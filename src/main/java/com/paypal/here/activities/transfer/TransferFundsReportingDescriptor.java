/*
 * Gives reporting the withdraw page as this transfer screen's page name, extending the default
 * reporting descriptor.
 */
package com.paypal.here.activities.transfer;

import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

public class TransferFundsReportingDescriptor extends
        DefaultReportingDescriptor {

    @Override
    public Page getPageName() {
        return Pages.WithdrawPage;
    }

}
