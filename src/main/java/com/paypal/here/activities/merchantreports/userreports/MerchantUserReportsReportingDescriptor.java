/*
 * Supplies the reporting metadata for the per-user report screen. It names the page used for page
 * tracking and maps the action bar's left image to the back-from-user-report link.
 */
package com.paypal.here.activities.merchantreports.userreports;

import com.paypal.here.R;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

/**
 * 
 * Descriptor for user report screen
 */
public class MerchantUserReportsReportingDescriptor extends DefaultReportingDescriptor {
	public MerchantUserReportsReportingDescriptor() {
        // The link map is keyed by view id, so taps on the left action-bar image are tied to this
        // link.
        _links.put(R.id.ab_left_image, Links.BackMerchantReportsByUser);
    }
    @Override
    public Page getPageName() {
        return Pages.ReportsUserPage;
    }
}
