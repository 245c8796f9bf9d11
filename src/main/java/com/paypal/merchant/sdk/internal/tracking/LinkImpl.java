/*
 * Immutable pair of a tracking page and a link name. TrackingService reports it as the page's full
 * name, followed by '|' and this name.
 */
package com.paypal.merchant.sdk.internal.tracking;

import com.paypal.merchant.sdk.tracking.Link;

/**
 * {@link Link} on one of the {@link TrackingPages}.
 */
public class LinkImpl implements Link {

    private final PageImpl mPage;
    private final String mName;

    public LinkImpl(final PageImpl page, final String name) {
        mPage = page;
        mName = name;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public PageImpl getPage() {
        return mPage;
    }
}
