/*
 * Supplies reporting metadata for both summary controllers: the page is reported as EmvDeviceInfo
 * whatever the reader type, and links come from the inherited _links map.
 */
package com.paypal.here.activities.cardreader.devicesummary;

import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Link;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

import java.util.Map;

public class CardReaderSummaryReportingDescriptor extends DefaultReportingDescriptor {

    @Override
    public Page getPageName() {
        return Pages.EmvDeviceInfo;
    }

    @Override
    public Map<Integer, Link> getLinks() {
        return _links;
    }
}
