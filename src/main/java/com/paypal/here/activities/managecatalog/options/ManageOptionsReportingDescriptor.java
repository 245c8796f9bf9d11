/*
 * Reporting metadata for the option list screen, named by ManageOptionsActivity's annotation. It
 * reports the page as ManageProductOptions and maps four view ids (add tip, clear search, cancel
 * search, search launcher) to their link names.
 */
package com.paypal.here.activities.managecatalog.options;

import com.paypal.here.R;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

public class ManageOptionsReportingDescriptor extends DefaultReportingDescriptor
{
    public ManageOptionsReportingDescriptor()
    {
        _links.put(R.id.add_new_item_popover, Links.ManageProductOptionsTip);
        _links.put(R.id.clear_search, Links.ManageProductOptionsSearchClear);
        _links.put(R.id.cancel_search, Links.ManageProductOptionsSearchCancel);
        _links.put(R.id.inventory_search_launcher, Links.ManageProductOptionsSearch);
    }

    @Override
    public Page getPageName()
    {
        return Pages.ManageProductOptions;
    }
}
