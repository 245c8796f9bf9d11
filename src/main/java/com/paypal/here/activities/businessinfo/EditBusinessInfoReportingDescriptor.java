/*
 * Tags reporting for the business info edit screen with the BusinessInfo page and keeps the
 * default descriptor's other behaviour.
 */
package com.paypal.here.activities.businessinfo;

import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

public class EditBusinessInfoReportingDescriptor extends DefaultReportingDescriptor {
    @Override
    public Page getPageName() {
        return Pages.BusinessInfo;
    }
}
