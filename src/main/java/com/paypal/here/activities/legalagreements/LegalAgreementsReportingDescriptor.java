/*
 * Supplies the reporting page name for both legal agreements controllers, which point to it in
 * their annotation.
 */
package com.paypal.here.activities.legalagreements;

import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

public class LegalAgreementsReportingDescriptor extends DefaultReportingDescriptor {

    @Override
    public Page getPageName() {
        return Pages.LegalAgreement;
    }
}
