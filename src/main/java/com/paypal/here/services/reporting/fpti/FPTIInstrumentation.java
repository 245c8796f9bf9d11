package com.paypal.here.services.reporting.fpti;

import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;

/**
 * Older FPTI entry points keyed by the Pages, Errors and Links values; every method here is
 * deprecated.
 */
public interface FPTIInstrumentation {

    /**
     * Track a page view with FPTI
     */
    @Deprecated
    void reportPageView(Pages page);

    /**
     * Track a page error with FPTI
     */
    @Deprecated
    void reportErrorPageView(Errors error);

    /**
     * Track a link click with FPTI
     */
    @Deprecated
    void reportLinkClick(Links link);

}
