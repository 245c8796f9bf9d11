/*
 * Gives the SignatureSettings page name to the reporting annotation on SignatureSettingsController
 * and its multi-pane subclass.
 */
package com.paypal.here.activities.signaturesettings;

import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

public class SignatureSettingsReportingDescriptor extends DefaultReportingDescriptor {
    @Override
    public Page getPageName() {
        return Pages.SignatureSettings;
    }
}
