/*
 * Fallback reporting data: the page is always Pages.Unknown, and the links come from a map that
 * starts empty.
 */
package com.paypal.here.services.reporting;

import com.paypal.here.domain.reporting.Link;
import com.paypal.here.domain.reporting.Page;

import java.util.HashMap;
import java.util.Map;

/**
 * Default ReportingDescriptor to be used when no descriptor is specified.
 */
public abstract class DefaultReportingDescriptor implements ReportingDescriptor {

    /**
     * The map is public and getLinks returns it directly, so any change a caller makes is seen by
     * every later getLinks on this instance.
     */
    public final Map<Integer, Link> _links = new HashMap<Integer, Link>();

    @Override
    public Page getPageName() {
        return Pages.Unknown;
    }

    @Override
    public Map<Integer, Link> getLinks() {
        return _links;
    }
}
