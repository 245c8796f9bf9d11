package com.paypal.merchantcore.reporting;

/**
 * A link on a page. This class is used for reporting links
 * to the Analytics service and should not be instanced directly.
 * <p/>
 *
 */
public interface Link extends ReportingEvent {
    Page getPage();

    /**
     * Sent as the link parameter and also appended after the bar in pgln.
     */
    String getName();
}
