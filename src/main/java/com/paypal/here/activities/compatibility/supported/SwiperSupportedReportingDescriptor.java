/*
 * Reporting descriptor for the swiper-supported screen: the constructor maps the two button view
 * ids to the order-yes and order-no link constants, and the page name is picked on each
 * getPageName call from whether the compatibility check has finished.
 */
package com.paypal.here.activities.compatibility.supported;

import com.paypal.here.R;
import com.paypal.here.services.compatibility.SwiperCompatibilityService;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Link;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

import java.util.Map;

public class SwiperSupportedReportingDescriptor extends DefaultReportingDescriptor {

    public SwiperSupportedReportingDescriptor() {
        _links.put(R.id.btn_ordercardreader, Links.OrderFreeCardReaderYes);
        _links.put(R.id.btn_no_thanks, Links.OrderFreeCardReaderNo);
    }

    @Override
    public Page getPageName() {
        return derivePageNameFromCompatibilityCheckFinished();
    }

    private Pages derivePageNameFromCompatibilityCheckFinished() {
        // Static check: true gives SwiperCompatibilityDownloadComplete, false gives
        // SwiperCompatibilityDownloadIncomplete.
        return SwiperCompatibilityService.hasCompatibilityCheckFinished() ? Pages.SwiperCompatibilityDownloadComplete :  Pages.SwiperCompatibilityDownloadIncomplete;
    }

    @Override
    public Map<Integer, Link> getLinks() {
        return _links;
    }

}
