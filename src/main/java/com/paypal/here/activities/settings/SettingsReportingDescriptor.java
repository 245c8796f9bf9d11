/*
 * Supplies reporting metadata to both settings controllers through their ReportingMetadata
 * annotation. It names the page UserSettings and links four menu item ids to link-tracking
 * constants. Check-in, discount and manage-users have no link entry here.
 */
package com.paypal.here.activities.settings;

import com.paypal.here.R;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

public class SettingsReportingDescriptor extends DefaultReportingDescriptor {
    public SettingsReportingDescriptor() {
        // Keys are view ids from the settings layout, and each value is the link reported for that
        // id.
        _links.put(R.id.tax, Links.UserSettingsTax);
        _links.put(R.id.tipping, Links.UserSettingsTips);
        _links.put(R.id.printing_cash_drawer, Links.UserSettingsPrinters);
        _links.put(R.id.signature, Links.UserSettingsSignature);
    }

    @Override
    public Page getPageName() {
        return Pages.UserSettings;
    }

}
