package com.paypal.merchantcore.reporting;

import java.util.Map;

/**
 * A page in the hierarchy. This class is used for reporting page tracking
 * to the Analytics service and should not be instanced directly.
 *
 */
public interface Page extends ReportingEvent {
    Page getParent();

    boolean hasParent();

    String getPageName();

    Map<String, String> getAdditionalInfo();

    void setPageName(String pageName);

    /**
     * The names of at most two ancestors and this page, joined by colons, for example
     * Home:Cart:Pay.
     */
    String getFullPageName();
}
