package com.paypal.merchantcore.reporting;

/**
 * An error occurring in a page.
 *  This class is used for reporting errors
 * to the Analytics service and should not be instanced directly.
 *
 */
public interface Error extends ReportingEvent {
    /**
     * Must not be null: ErrorImpl builds its parameters from this page's full name.
     */
    Page getPage();

    String getName();
}
