package com.paypal.here.services.reporting;

/**
 * Events propagated from tracking service
 *
 */
public interface TrackingListener {
    /**
     * Pages arrive here as plain description strings, not as Page objects.
     */
    public void onPageView(String pageDescription);
    public void onLink(String linkText);
}
