/*
 * Builds tracking Error values, either through chained setters or by copying an SDK PageErrorImpl.
 * create passes the builder's current references to a new ErrorImpl, so setter calls made
 * afterwards don't change errors already created. ErrorImpl resolves each value when asked: if an
 * evaluator was set, every getter call invokes it with null and returns its result, and the fixed
 * value is ignored.
 */
package com.paypal.here.domain.reporting;

import com.paypal.android.base.commons.lang.Action;
import com.paypal.merchant.sdk.internal.tracking.PageErrorImpl;

public class ErrorBuilder {

    private Page _page;
    private String _name;

    private Action<String, Void> _nameEvaluator;
    private Action<Page, Void> _pageEvaluator;

    public ErrorBuilder setPage(final Page page) {
        this._page = page;
        return this;
    }

    public ErrorBuilder setName(final String name) {
        this._name = name;
        return this;
    }

    public ErrorBuilder setPageEvaluator(final Action<Page, Void> pageEvaluator) {
        this._pageEvaluator = pageEvaluator;
        return this;
    }

    public ErrorBuilder setNameEvaluator(final Action<String, Void> nameEvaluator) {
        this._nameEvaluator = nameEvaluator;
        return this;
    }

    /**
     * Converts the SDK error's page through PageBuilder.copySDKPage, which copies its parent chain
     * and additional info, and keeps the SDK name. No evaluators are set, so the copy returns
     * fixed values.
     */
    public static Error copySDKPageError(final PageErrorImpl errorImpl) {
        final Page fullPage = PageBuilder.copySDKPage(errorImpl.getPage());
        return new ErrorBuilder().setPage(fullPage)
                .setName(errorImpl.getName())
                .create();
    }

    public Error create() {
        return new ErrorImpl(_page, _name, _nameEvaluator, _pageEvaluator);
    }

    static class ErrorImpl implements Error {

        private Page _page;
        private String _name;

        private final Action<String, Void> _nameEvaluator;
        private final Action<Page, Void> _pageEvaluator;

        ErrorImpl(Page page, String name,
                  Action<String, Void> nameEvaluator,
                  Action<Page, Void> pageEvaluator) {
            this._page = page;
            this._name = name;
            this._nameEvaluator = nameEvaluator;
            this._pageEvaluator = pageEvaluator;
        }

        @Override
        public Page getPage() {
            // The evaluator takes precedence over any page that was also set, and it runs again on
            // each call.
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
