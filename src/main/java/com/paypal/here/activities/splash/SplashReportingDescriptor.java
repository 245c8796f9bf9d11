/*
 * Supplies reporting data for the splash screen, attached through the annotation on
 * SplashController. Clicks on the login and sign-up views map to their reporting links, and the
 * page name is the splash page.
 */
package com.paypal.here.activities.splash;

import com.paypal.here.R;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

public class SplashReportingDescriptor extends DefaultReportingDescriptor {

    public SplashReportingDescriptor() {
        _links.put(R.id.login, Links.LoginSplash);
        _links.put(R.id.sign_up, Links.CreateSplash);
    }

    @Override
    public Page getPageName() {
        return Pages.Splash;
    }
}
