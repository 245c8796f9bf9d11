package com.paypal.merchant.sdk.internal.tracking;

/**
 * Base klass for any components that support reporting (Tracking events, page navigation, etc).
 */
public class ReportingDescriptor {
    /**
     * Public and reassignable. logPageView calls through it without a null check, so it must be
     * set before logging.
     */
    public TrackingService mTrackingService;

    public ReportingDescriptor(final TrackingService trackingService) {
        mTrackingService = trackingService;
    }

    /**
     * Logs a page view for the page returned by {@link #getPageName()}.
     */
    public void logPageView() {
        mTrackingService.logPageView(getPageName());
    }

    /**
     * Return the page name that needs to be logged.
     * @return the page to log, {@link TrackingPages#Unknown} by default
     */
    public PageImpl getPageName() {
        // Subclasses override this; without an override every page view is logged as Unknown.
        return TrackingPages.Unknown;
    }
}
