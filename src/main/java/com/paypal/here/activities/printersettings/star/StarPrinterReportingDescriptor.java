/*
 * Supplies reporting metadata for the Star printer settings screen, naming the printer settings
 * drill page as its page.
 */
package com.paypal.here.activities.printersettings.star;

import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

public class StarPrinterReportingDescriptor extends DefaultReportingDescriptor {

    @Override
    public Page getPageName() {
        return Pages.PrinterSettingsDrill ;
    }
}
