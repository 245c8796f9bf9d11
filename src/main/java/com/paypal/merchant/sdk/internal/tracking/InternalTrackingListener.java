package com.paypal.merchant.sdk.internal.tracking;

/**
 * Receives the SDK's page views, links and page errors as they are logged, for the hosting
 * application's own reporting.
 */
public interface InternalTrackingListener {

    void onLogPageView(PageImpl page);

    void onLogLink(LinkImpl link);

    void onLogErrorPageView(PageErrorImpl pageError);
}
