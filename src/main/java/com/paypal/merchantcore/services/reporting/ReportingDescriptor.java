package com.paypal.merchantcore.services.reporting;

import com.paypal.merchantcore.reporting.Link;
import com.paypal.merchantcore.reporting.Page;

import java.util.Map;

/**
 * Describe contract for the (Activity, Fragment, Widget) Reporting Definition.
 */
public interface ReportingDescriptor {

  /**
   * May return null, in which case no page view is logged.
   */
  Page getPageName();

  /**
   * Keys are view IDs, matched against the clicked view's getId().
   */
  Map<Integer, Link> getLinks();
}
