/*
 * Reporting metadata for the category detail screen, reporting the page as
 * ManageProductCategorieDetails.
 */
package com.paypal.here.activities.managecategory;

import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

public class ManageCategoryDetailReportingDescriptor extends DefaultReportingDescriptor
{
    @Override
    public Page getPageName()
    {
        return Pages.ManageProductCategorieDetails;
    }
}
