/*
 * Reporting metadata for the help screen, attached to the controller by annotation: it names the
 * EMV card reader troubleshooting page and returns the link map inherited from the default
 * descriptor.
 */
package com.paypal.here.activities.cardreader.emv.cardreaderhelp;

import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Link;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

import java.util.Map;

public class CardReaderHelpReportingDescriptor extends DefaultReportingDescriptor
{

    @Override
    public Page getPageName()
    {
        return Pages.EmvCardReaderTroubleshooting;
    }

    @Override
    public Map<Integer, Link> getLinks()
    {
        return _links;
    }

}
