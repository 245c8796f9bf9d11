/*
 * A reporting descriptor whose page name is a fixed page passed in at construction, which
 * FAQListController picks from the FAQ JSON.
 */
package com.paypal.here.activities.faq;

import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

public class FAQReportingDescriptor extends DefaultReportingDescriptor {

    private Page _page;

    public FAQReportingDescriptor(Page page) {
        _page = page;
    }

    @Override
    public Page getPageName() {
        return _page;
    }
}
