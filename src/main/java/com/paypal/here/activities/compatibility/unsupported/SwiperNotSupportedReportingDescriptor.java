/*
 * Reporting descriptor that adds no links and names the page on each call: Complete when the
 * static compatibility check has finished, Incomplete otherwise.
 */
package com.paypal.here.activities.compatibility.unsupported;

import com.paypal.here.services.compatibility.SwiperCompatibilityService;
import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;

public class SwiperNotSupportedReportingDescriptor extends DefaultReportingDescriptor {

    @Override
    public Page getPageName() {
        return derivePageNameFromCompatibilityCheckFinished();
    }

    private Pages derivePageNameFromCompatibilityCheckFinished() {
        // Evaluated per call, so the page name follows the check's state at reporting time.
        return SwiperCompatibilityService.hasCompatibilityCheckFinished() ? Pages.SwiperCompatibilityDownloadComplete :  Pages.SwiperCompatibilityDownloadIncomplete;
    }

}
