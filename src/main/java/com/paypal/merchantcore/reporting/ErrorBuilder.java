/*
 * Builds error events for a page. The builder gathers a page and a name, and create copies them
 * into an ErrorImpl. Tracking parameters are built only when getParameters is called, from the
 * page's full name and the platform string shared by all errors.
 */
package com.paypal.merchantcore.reporting;

import com.paypal.android.base.commons.lang.Action;

import java.util.Map;

/**
 * A page error tracking event
 *
 *
 */
public class ErrorBuilder {

    /**
     * Static and shared by every error; ReportingContext's constructor sets it. If it is still
     * null, "null" is appended after the page name.
     */
    private static String s_platform;
    private Page _page;
    private String _name;
    private Action<Page, Void> _pageEvaluator;
    private Action<String, Void> _nameEvaluator;

    public static void setPlatform(String platform) {
        s_platform = platform;

    }

    public ErrorBuilder setPage(Page page) {
        _page = page;
        return this;
    }

    public ErrorBuilder setName(String name) {
        _name = name;
        return this;
    }

    public Error create() {
        return new ErrorImpl(_page, _name, _nameEvaluator, _pageEvaluator);
    }


    static class ErrorImpl extends AbstractEvent implements Error {

        private Page _page;
        private String _name;
        private final Action<String, Void> _nameEvaluator;
        private final Action<Page, Void> _pageEvaluator;

        ErrorImpl(Page page, String name, Action<String, Void> nameEvaluator, Action<Page, Void> pageEvaluator) {
            _page = page;
            _name = name;
            _nameEvaluator = nameEvaluator;
            _pageEvaluator = pageEvaluator;
        }


        @Override
        public Page getPage() {
            return _pageEvaluator == null ? _page : _pageEvaluator.invoke(null);
        }

        @Override
        public String getName() {
            return _nameEvaluator == null ? _name : _nameEvaluator.invoke(null);
        }

        @Override
        public Map<String, String> getParameters() {
            // Writes into the inherited map, so repeated calls overwrite the same keys and keep
            // any custom parameters. A page must be set, or getPage().getFullPageName() throws
            // NullPointerException. Example: full page "Home::", name "timeout" and platform P
            // give pgrp "Home::|timeout", page "Home:::P|timeout" and e "im".
            final Map<String, String> parameters = super.getParameters();
            final String pageWithPlatform = getPage()
                    .getFullPageName() + COMPONENT_SEPARATOR + s_platform;
            parameters.put("pgrp", getPage().getFullPageName() + "|" + getName());
            parameters.put("page", pageWithPlatform + "|" + getName());
            parameters.put("e", "im");
            return parameters;
        }
    }
}
