/*
 * Supplies reporting metadata for the two-factor entry screen: the page name Login2faCode and link
 * names for taps on the done and resend buttons, keyed by view id.
 */
package com.paypal.here.activities.login.twofa.entry;

import com.paypal.here.R;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

public class TwoFactorAuthenticationEntryReportingDescriptor extends DefaultReportingDescriptor {
    public TwoFactorAuthenticationEntryReportingDescriptor() {
        // The keys are layout view ids, so renaming these buttons means updating these entries.
        _links.put(R.id.done_button, Links.TwoFACodeSubmit);
        _links.put(R.id.resend_button, Links.TwoFACodeResend);
    }

    @Override
    public Page getPageName() {
        return Pages.Login2faCode;
    }
}
