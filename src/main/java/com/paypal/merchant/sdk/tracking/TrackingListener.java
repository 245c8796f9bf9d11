package com.paypal.merchant.sdk.tracking;

/**
 * Told of every page view and link the SDK logs, with the full page name ("parent:child").
 */
public interface TrackingListener {

    void onPageView(String pageName);

    void onLink(String linkName);
}
