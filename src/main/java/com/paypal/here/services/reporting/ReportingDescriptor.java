package com.paypal.here.services.reporting;

import com.paypal.here.domain.reporting.Link;
import com.paypal.here.domain.reporting.Page;

import java.util.Map;

/**
 * Interface to define how to build reporting tracking data to be associated to a page.
 */
public interface ReportingDescriptor {

    public Page getPageName();

    /**
     * Keyed by integer; the default descriptor returns its live, initially empty map.
     */
    public Map<Integer, Link> getLinks();

}
