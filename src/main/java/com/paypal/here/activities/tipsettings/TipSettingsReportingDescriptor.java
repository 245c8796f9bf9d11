/*
 * Gives the tip settings screen the page name Pages.TipSettings; TipSettingsController refers to
 * it through @ReportingMetadata.
 */
package com.paypal.here.activities.tipsettings;

import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

public class TipSettingsReportingDescriptor extends DefaultReportingDescriptor {

    @Override
    public Page getPageName() {
        return Pages.TipSettings;
    }

}
