/*
 * Maps the category screen's view ids to reporting link names and names the page used for
 * reporting. The activity points to this class through its ReportingMetadata annotation.
 */
package com.paypal.here.activities.managecatalog.category;

import com.paypal.here.R;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

public class ManageCategoryReportingDescriptor extends DefaultReportingDescriptor
{
    public ManageCategoryReportingDescriptor()
    {
        //links
        _links.put(R.id.add_new_item_popover, Links.ManageProductCategoryTip);
        // These are the same view ids that the inventory descriptor uses, paired with category
        // links, so the same control reports differently depending on which screen shows it.
        _links.put(R.id.clear_search, Links.ManageProductCategorySearchClear);
        _links.put(R.id.cancel_search, Links.ManageProductCategorySearchCancel);
        _links.put(R.id.inventory_search_launcher, Links.ManageProductCategorySearch);
    }

    @Override
    public Page getPageName()
    {
        return Pages.ManageProductCategories;
    }
}
