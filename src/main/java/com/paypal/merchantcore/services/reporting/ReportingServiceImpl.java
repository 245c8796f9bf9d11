package com.paypal.merchantcore.services.reporting;

import com.paypal.merchantcore.reporting.Link;
import com.paypal.merchantcore.reporting.Page;

/**
 * Provides stubbed implementation of {@link ReportingService} to make it work as "noop" service.
 *
 */
public class ReportingServiceImpl implements ReportingService {
  /**
   * Every method here discards its input, so nothing is recorded while this implementation is in
   * use.
   */
  @Override
  public void logPageView(Page page) {

  }

  @Override
  public void logLink(Link link) {
  }

  @Override
  public void logErrorPageView(com.paypal.merchantcore.reporting.Error error) {

  }
}
