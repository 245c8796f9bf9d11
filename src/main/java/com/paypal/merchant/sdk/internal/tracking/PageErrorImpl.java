/*
 * Immutable pair of a page and an error name. TrackingService reports it as a page view named by
 * the page's full name, followed by '|' and this name.
 */
package com.paypal.merchant.sdk.internal.tracking;

import com.paypal.merchant.sdk.tracking.PageError;

/**
 * {@link PageError} shown on one of the {@link TrackingPages}.
 */
public class PageErrorImpl implements PageError {

    private final PageImpl mPage;
    private final String mName;

    public PageErrorImpl(final PageImpl page, final String name) {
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
