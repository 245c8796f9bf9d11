package com.paypal.merchantcore.reporting;

import java.util.Map;

/**
 * The event interface for Reporting
 *
 */
public interface ReportingEvent {
    Map<String, String> getParameters();

    /**
     * The given map is merged into this event's parameter map. AbstractEvent ignores null.
     */
    void setCustomParameters(Map<String, String> params);

}
