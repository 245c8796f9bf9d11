/*
 * Reporting metadata for the tax calculation screen: it maps the exclusive and inclusive
 * containers to their tax settings link names and reports the page as the tax settings page.
 */
package com.paypal.here.activities.taxsettings.calculation;

import com.paypal.here.R;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

public class TaxCalculationReportingDescriptor extends DefaultReportingDescriptor
{
    public TaxCalculationReportingDescriptor()
    {
        _links.put(R.id.tax_exclusive_container, Links.TaxSettingsExclude);
        _links.put(R.id.tax_inclusive_container, Links.TaxSettingsInclude);
    }

    @Override
    public Page getPageName()
    {
        return Pages.TaxSettings;
    }
}
