/*
 * Supplies reporting details for the screen that names this class in its ReportingMetadata
 * annotation: taps on the done button count as the phone-submit link, and the screen is reported
 * as the two-factor phone page.
 */
package com.paypal.here.activities.login.twofa.phone;

import com.paypal.here.R;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

public class TwoFactorAuthenticationCodeReportingDescriptor extends DefaultReportingDescriptor {
    public TwoFactorAuthenticationCodeReportingDescriptor() {
        _links.put(R.id.done_button, Links.TwoFAPhoneSubmit);
    }

    @Override
    public Page getPageName() {
        return Pages.Login2faPhone;
    }
}
