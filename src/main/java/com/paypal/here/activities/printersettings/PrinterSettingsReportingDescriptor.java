/*
 * Reporting descriptor, named by the printer settings controllers' ReportingMetadata annotation,
 * that reports the page name Pages.PrinterSettings.
 */
package com.paypal.here.activities.printersettings;

import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

public class PrinterSettingsReportingDescriptor extends DefaultReportingDescriptor {
    @Override
    public Page getPageName() {
        return Pages.PrinterSettings;
    }
}
