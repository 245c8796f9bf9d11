/*
 * Names the page that reporting records for the onboarding business info screen, which points here
 * through its ReportingMetadata annotation.
 */
package com.paypal.here.activities.onboarding.businessprofile;

import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

public class OnboardingBusinessInfoReportingDescriptor extends DefaultReportingDescriptor {
    @Override
    public Page getPageName() {
        return Pages.FirstTimeSetupBusinessInfo;
    }
}
