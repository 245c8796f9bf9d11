/*
 * Reports the option-to-items association screen under one fixed page name.
 */
package com.paypal.here.activities.managecatalog.associations.options;

import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

public class AssociateOptionsReportingDescriptor extends DefaultReportingDescriptor {

    @Override
    public Page getPageName() {
        return Pages.ManageProductOptionAssociateItems;
    }
}
