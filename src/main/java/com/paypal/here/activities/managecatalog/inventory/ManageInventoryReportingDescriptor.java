/*
 * Maps the inventory screen's view ids to reporting link names and gives the page name used for
 * reporting. ManageInventoryActivity refers to it through its ReportingMetadata annotation.
 */
package com.paypal.here.activities.managecatalog.inventory;

import com.paypal.here.R;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

public class ManageInventoryReportingDescriptor extends DefaultReportingDescriptor
{
    public ManageInventoryReportingDescriptor()
    {
        //links
        _links.put(R.id.add_new_item_popover, Links.ManageItemsItemTip);
        // These ids are shared with the category descriptor, but here they map to the item links,
        // so each screen reports its own names.
        _links.put(R.id.clear_search, Links.ManageItemsItemSearchClear);
        _links.put(R.id.cancel_search, Links.ManageItemsItemSearchCancel);
        _links.put(R.id.inventory_search_launcher, Links.ManageItemsItemSearch);
    }

    @Override
    public Page getPageName()
    {
        return Pages.ManageItems;
    }
}
