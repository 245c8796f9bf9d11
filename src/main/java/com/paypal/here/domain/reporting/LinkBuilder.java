/*
 * Builds tracking Link values, either through chained setters or by copying an SDK LinkImpl.
 * create hands the builder's current references to a new LinkImpl, so later setter calls don't
 * affect links already built. When an evaluator is set, LinkImpl invokes it with null on every
 * getName or getPage call and returns that result instead of the fixed value.
 */
package com.paypal.here.domain.reporting;

import com.paypal.android.base.commons.lang.Action;

public class LinkBuilder {

    private Page _page;
    private String _name;

    private Action<String, Void> _nameEvaluator;
    private Action<Page, Void> _pageEvaluator;

    public LinkBuilder setPage(final Page page) {
        this._page = page;
        return this;
    }

    public LinkBuilder setName(final String name) {
        this._name = name;
        return this;
    }

    public LinkBuilder setPageEvaluator(final Action<Page, Void> pageEvaluator) {
        this._pageEvaluator = pageEvaluator;
        return this;
    }

    public LinkBuilder setNameEvaluator(final Action<String, Void> nameEvaluator) {
        this._nameEvaluator = nameEvaluator;
        return this;
    }

    /**
     * Rebuilds the SDK link's page as a local Page, including its parent chain and additional
     * info, and keeps the SDK name. With no evaluators, the copy's getters return fixed values.
     */
    public static Link copySDKLink(final com.paypal.merchant.sdk.internal.tracking.LinkImpl linkImpl) {
        final Page fullPage = PageBuilder.copySDKPage(linkImpl.getPage());

        return new LinkBuilder().setPage(fullPage)
                .setName(linkImpl.getName())
                .create();
    }

    public Link create() {
        return new LinkImpl(_page, _name, _nameEvaluator, _pageEvaluator);
    }

    static class LinkImpl implements Link {

        private Page _page;
        private String _name;

        private final Action<String, Void> _nameEvaluator;
        private final Action<Page, Void> _pageEvaluator;

        LinkImpl(Page page, String name,
                 Action<String, Void> nameEvaluator,
                 Action<Page, Void> pageEvaluator) {
            this._page = page;
            this._name = name;
            this._nameEvaluator = nameEvaluator;
            this._pageEvaluator = pageEvaluator;
        }

        @Override
        public Page getPage() {
            if (_pageEvaluator == null) {
                return _page;
            } else {
                return _pageEvaluator.invoke(null);
            }
        }

        @Override
        public String getName() {
            if (_nameEvaluator == null) {
                return _name;
            } else {
                return _nameEvaluator.invoke(null);
            }
        }
    }
}
