/*
 * Reporting descriptor for the card reader list: it names the CardReaders page and maps the
 * order-new-card-reader view id to its EMV order link.
 */
package com.paypal.here.activities.cardreader.connection;

import com.paypal.here.R;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Link;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

import java.util.Map;

public class CardReaderListReportingDescriptor extends DefaultReportingDescriptor {

    public CardReaderListReportingDescriptor() {
        super();

        // Added at construction, so every instance's inherited link map holds this entry.
        _links.put(R.id.order_new_card_reader, Links.EmvOrderNewCardReader);
    }

    @Override
    public Page getPageName() {
        return Pages.CardReaders;
    }

    @Override
    public Map<Integer, Link> getLinks() {
        return _links;
    }
}
