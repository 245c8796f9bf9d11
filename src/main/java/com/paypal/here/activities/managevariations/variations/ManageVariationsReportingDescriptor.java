/*
 * Names the reporting page for the variation list screen; ManageVariationsController points at
 * this class through @ReportingMetadata.
 */
package com.paypal.here.activities.managevariations.variations;

import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

public class ManageVariationsReportingDescriptor extends DefaultReportingDescriptor {
    @Override
    public Page getPageName() {
        return Pages.ManageProductVariations;
    }
}
