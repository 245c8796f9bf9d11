/*
 * Reporting descriptor attached to both tutorial controllers by annotation; it reports the card
 * reader tutorial page and returns the inherited _links map unchanged.
 */
package com.paypal.here.activities.cardreader.emv.tutorial;

import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Link;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

import java.util.Map;

public class TutorialReportingDescriptor extends DefaultReportingDescriptor {
    @Override
    public Page getPageName() {
        return Pages.CardReaderTutorial;
    }

    @Override
    public Map<Integer, Link> getLinks() {
        return _links;
    }
}
