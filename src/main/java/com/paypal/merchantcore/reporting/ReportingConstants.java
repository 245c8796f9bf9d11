/*
 * Two shared parentless pages, "Unknown" and "NonReported", built once when the class loads.
 */
package com.paypal.merchantcore.reporting;

/**
 * The constants for PayPal reporting
 *
 *
 */
public final class ReportingConstants {

    public static final Page UNKNOWN = new PageBuilder().setName("Unknown").create();
    public static final Page IGNORE = new PageBuilder().setName("NonReported").create();

}
