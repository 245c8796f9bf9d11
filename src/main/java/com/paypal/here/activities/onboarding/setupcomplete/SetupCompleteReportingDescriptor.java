/*
 * Supplies the reporting page name for the setup-complete screen, linked through
 * SetupCompleteController's ReportingMetadata annotation.
 */
package com.paypal.here.activities.onboarding.setupcomplete;

import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

public class SetupCompleteReportingDescriptor extends DefaultReportingDescriptor {
    @Override
    public Page getPageName() {
        return Pages.FirstTimeSetupComplete;
    }
}
