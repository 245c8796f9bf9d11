/*
 * Supplies the reporting page for the Zenrato printer settings screen: getPageName always returns
 * the printer settings drill page, so every report made through this descriptor is attributed to
 * that page.
 */
package com.paypal.here.activities.printersettings.zenrato;

import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

/**
 * FPTI reporting description for {@link ZenratoPrinterSettingsController} class
 */
public class ZenratoPrinterReportingDescriptor extends DefaultReportingDescriptor {

    @Override
    public Page getPageName() {
        return Pages.PrinterSettingsDrill;
    }

}
