/*
 * Receives the page views and link clicks that screens report, plus error page views.
 */
package com.paypal.merchantcore.services.reporting;

import com.paypal.merchantcore.reporting.Link;
import com.paypal.merchantcore.reporting.Page;

public interface ReportingService {
  void logPageView(Page page);

  void logLink(Link link);

  void logErrorPageView(com.paypal.merchantcore.reporting.Error error);
}
