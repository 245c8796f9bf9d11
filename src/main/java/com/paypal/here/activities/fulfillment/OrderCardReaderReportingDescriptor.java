/*
 * Describes the card-reader order page for reporting: FulfillmentController's ReportingMetadata
 * annotation names this class, which returns the page name and the inherited links map unchanged.
 */
package com.paypal.here.activities.fulfillment;

import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Link;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

import java.util.Map;

public class OrderCardReaderReportingDescriptor extends DefaultReportingDescriptor {

    @Override
    public Page getPageName() {
        return Pages.CardReaderOrder;
    }

    @Override
    public Map<Integer, Link> getLinks() {
        return _links;
    }
}
