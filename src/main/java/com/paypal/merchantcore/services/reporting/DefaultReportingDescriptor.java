/*
 * Base descriptor whose page name is null, so no page view is logged for it, with a link map keyed
 * by view ID for subclasses to fill.
 */
package com.paypal.merchantcore.services.reporting;

import com.paypal.merchantcore.reporting.Link;
import com.paypal.merchantcore.reporting.Page;

import java.util.HashMap;
import java.util.Map;

public abstract class DefaultReportingDescriptor implements ReportingDescriptor {
  public final Map<Integer, Link> _links = new HashMap<Integer, Link>();

  @Override
  public Page getPageName() {
    return null;
  }

  @Override
  public Map<Integer, Link> getLinks() {
    return _links;
  }
}
