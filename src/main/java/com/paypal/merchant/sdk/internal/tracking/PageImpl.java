package com.paypal.merchant.sdk.internal.tracking;

import com.paypal.merchant.sdk.tracking.Page;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link Page} implementation for {@link TrackingPages} for keeping track of page transitions and navigation order.
 */
public class PageImpl implements Page {

    private String mName;
    private PageImpl mParent;
    /**
     * Starts as an empty map rather than null. withAdditionalInfo keeps the caller's map itself,
     * null included, so getAdditionalInfo may return null afterwards.
     */
    private Map<String, String> mAdditionalInfo = new HashMap<String, String>();

    private PageImpl(final String pageName) {
        mName = pageName;
    }

    /**
     * Create a {@link PageImpl} with a given page name
     *
     * @param pageName The name of the page
     *
     * @return New Page instance
     */
    public static PageImpl createPage(final String pageName) {
        return new PageImpl(pageName);
    }

    /**
     * Create a {@link PageImpl} with a given page name and parent page
     *
     * @param pageName  The name of the page
     * @param page      Parent page
     *
     * @return New Page instance
     */
    public static PageImpl createPage(final String pageName, final PageImpl page) {
        // A null parent is allowed; hasParent then reports false.
        return new PageImpl(pageName).withParent(page);
    }

    /**
     * Associate parent page
     *
     * @param page Parent page
     *
     * @return self
     */
    public PageImpl withParent(final PageImpl page) {
        // Returns this so a parent can be chained onto a freshly created page.
        mParent = page;
        return this;
    }

    @Override
    /**
     * @see {@link Page#getPageName()}
     */
    public String getPageName() {
        return mName;
    }

    @Override
    /**
     * @see {@link Page#getParent()}
     */
    public PageImpl getParent() {
        return mParent;
    }

    /**
     * Does this page have any parent page defined?
     *
     * @return True if parent page exists
     */
    public boolean hasParent() {
        return (mParent != null);
    }

    /**
     * Renames this instance in place. Unlike withParent it returns nothing, so it cannot be
     * chained.
     */
    public void withPageName(String pageName) {
        mName = pageName;
    }

    public void withAdditionalInfo(final Map<String, String> additionalInfo) {
        mAdditionalInfo = additionalInfo;
    }

    public Map<String, String> getAdditionalInfo() {
        return mAdditionalInfo;
    }
}
