/*
 * Supplies reporting metadata for the connection help screen, which the controllers name in their
 * annotations. It reports the page as CardReaderDisconnected and returns the inherited link map
 * unchanged.
 */
package com.paypal.here.activities.cardreader.emv.readerhowtoconnect;

import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Link;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

import java.util.Map;

public class ReaderHowToConnectReportingDescriptor extends DefaultReportingDescriptor {

    @Override
    public Page getPageName() {
        return Pages.CardReaderDisconnected;
    }

    @Override
    public Map<Integer, Link> getLinks() {
        return _links;
    }
}
